/*
 * Shows a journey's stops in a RecyclerView, one row per JourneyPoint with its address and a
 * marker icon. ListAdapter diffs each submitted list using DIFF_CALLBACK. onBindViewHolder styles
 * the first row as the origin, the last as the destination, and every row between with its numeric
 * position.
 */
package app.journey.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import app.journey.geofence.db.JourneyPoint;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import org.aaafoundation.fleet.R;

public class StopAdapter extends ListAdapter<JourneyPoint, StopAdapter.StopViewHolder> {

    /**
     * Identity is reference equality, so a new list of equal but freshly built JourneyPoint
     * objects diffs as all removals and insertions. areContentsTheSame is only asked about pairs
     * that are the same instance.
     */
    public static final DiffUtil.ItemCallback<JourneyPoint> DIFF_CALLBACK = new DiffUtil.ItemCallback<JourneyPoint>() {
        @Override
        public boolean areItemsTheSame(JourneyPoint oldItem, JourneyPoint newItem) {
            // Same item only when it is the same instance.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(JourneyPoint oldItem,
                                          JourneyPoint newItem) {
            return oldItem.equals(newItem);
        }
    };

    public StopAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params of the XML root are not applied, so the next line
        // sets full width and wrap-content height explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_stop, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StopViewHolder holder, int position) {
        holder.item = getItem(position);

        final Context context = holder.itemView.getContext();
        holder.addressView.setText(holder.item.address);

        // Position picks the icon. With 4 stops, position 0 gets the origin symbol, position 3
        // gets the destination symbol, and positions 1 and 2 show "1" and "2". With a single stop,
        // position 0 is both first and last and takes the origin branch.
        int absPos = holder.getAdapterPosition();
        int lastIndex = getItemCount() - 1;

        if (absPos == 0) {
            holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_start));
            holder.iconView.setText(context.getText(R.string.origin_symbol));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.blue_2));
        } else if (absPos == lastIndex) {
            holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_stop));
            holder.iconView.setText(context.getText(R.string.destination_symbol));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.red_2));
        } else {
            holder.iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_intermediate));
            holder.iconView.setText(String.valueOf(absPos));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    public class StopViewHolder extends RecyclerView.ViewHolder {

        public JourneyPoint item;

        public TextView iconView;
        public TextView addressView;

        private StopViewHolder(View v) {
            super(v);
            final Context context = v.getContext();

            iconView = v.findViewById(R.id.text_view_icon);
            addressView = v.findViewById(R.id.text_view_address);

            // The font is loaded through TypefaceCache each time a holder is created, and only the
            // address text uses it.
            Typeface typeface = TypefaceCache.loadTypeface(context, "fonts/Lato-Regular.ttf");

            addressView.setTypeface(typeface);
        }
    }
}
