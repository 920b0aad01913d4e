/*
 * Gives every RecyclerView item a bottom gap of spacing pixels, except the item at the adapter's
 * last position.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoration to space a list of items
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public ListSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int position = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
        // With 3 items, positions 0 and 1 get the gap and 2 does not; a holder without a position
        // (-1) still gets it, unless the adapter is empty.
        if (position != adapter.getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
