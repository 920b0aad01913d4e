/*
 * Starts dragging a planner row when a touch goes down on the right-hand drawable of its address
 * text. The touch position is tested against the view's right edge. The row's view holder is then
 * looked up in the fragment's recycler, the callback is told that dragging begins, and the holder
 * is handed to the callback's ItemTouchHelper.
 */
package app.journey.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.journey.ui.AddJourneyFragment;

public class AddressDragTouchListener implements View.OnTouchListener {

    @NonNull
    public final JourneyAddressAdapter.JourneyAddressViewHolder holder;
    @NonNull
    private final JourneyAddressAdapter adapter;

    public AddressDragTouchListener(@NonNull JourneyAddressAdapter.JourneyAddressViewHolder holder, @NonNull JourneyAddressAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right-hand drawable.
        final int DRAWABLE_RIGHT = 2;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch within the drawable's width of the view's right edge counts as grabbing the
            // handle. For example, a right edge of 900 and a 48-wide drawable accept a raw X of
            // 852 or more.
            if (event.getRawX() >= (holder.addressView.getRight() - holder.addressView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                if (adapter.listener != null) {
                    int index = holder.getAdapterPosition();
                    AddJourneyFragment.JourneyPlannerAddressCallback callback = (AddJourneyFragment.JourneyPlannerAddressCallback) adapter.listener;
                    RecyclerView.ViewHolder dropHolder = callback.fragment.directionsRecycler.findViewHolderForAdapterPosition(index);
                    if (dropHolder != null) {
                        // Start dragging the touched row through the touch helper
                        ItemTouchHelper touchHelper = callback.touchHelper;
                        callback.onStartDragging();
                        touchHelper.startDrag(dropHolder);
                    }
                }
                // Returning true consumes the down event even when no drag started, so the text's
                // click listener does not fire for touches on the handle.
                return true;
            }
        }
        // Other touches fall through to the view, so taps on the text still reach
        // AddressTextClickListener.
        return false;
    }
}
