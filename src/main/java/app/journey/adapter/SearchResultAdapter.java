/*
 * Shows place search results for the planner, each row with an icon, a primary and a secondary
 * text and an optional distance. Rows bind differently by address type. The current-location entry
 * gets a fixed label and a location icon, a place result shows its texts and distance, and any
 * other type is blanked. Each holder forwards taps to SearchResultClickListener, which reads the
 * holder's bound address and the adapter's listener.
 */
package app.journey.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import app.service.UnitFormatter;

import com.talvolia.datamodel.JourneyAddress;

import org.aaafoundation.fleet.R;

// Provides an adapter for journey search results
@SuppressWarnings("WeakerAccess")
public class SearchResultAdapter extends ListAdapter<JourneyAddress, RecyclerView.ViewHolder> {
    /**
     * Both callbacks compare only ids, so a result whose id is unchanged is neither moved nor
     * rebound, even if its text or distance changed.
     */
    public static final DiffUtil.ItemCallback<JourneyAddress> diffCallback = new DiffUtil.ItemCallback<JourneyAddress>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };

    /**
     * SearchResultClickListener casts this to the planner's search callback; taps do nothing while
     * it is null.
     */
    public SearchResultListener listener;

    public SearchResultAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_address_search, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchResultViewHolder searchViewHolder = (SearchResultViewHolder) holder;
        // The address is stored on the holder so the click listener acts on the row's current
        // binding.
        searchViewHolder.address = getItem(position);
        Context context = searchViewHolder.itemView.getContext();
        // Every branch sets all four views, because a recycled holder would otherwise keep the
        // previous result's text or icon.
        switch (searchViewHolder.address.getType()) {
            case __currentLocation__: {
                searchViewHolder.primaryView.setText(context.getString(R.string.Your_Location));
                searchViewHolder.secondaryView.setText("");
                searchViewHolder.distanceView.setText("");
                searchViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_my_location_blue_24dp));
                break;
            }
            case __address__: {
                searchViewHolder.primaryView.setText(searchViewHolder.address.getPrimaryText());
                searchViewHolder.secondaryView.setText(searchViewHolder.address.getSecondaryText());
                // A distance of exactly 0 shows nothing. For example, 1500 is formatted, but 0
                // leaves the field empty.
                searchViewHolder.distanceView.setText(searchViewHolder.address.getDistanceMeters() != 0 ? UnitFormatter.formatDistance(context, searchViewHolder.address.getDistanceMeters()) : "");
                searchViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location_on_black_24dp));
                break;
            }

            // Unknown types clear the whole row, including the icon.
            default: {
                searchViewHolder.primaryView.setText("");
                searchViewHolder.secondaryView.setText("");
                searchViewHolder.distanceView.setText("");
                searchViewHolder.iconView.setImageDrawable(null);
                break;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView primaryView;
        public TextView secondaryView;
        public TextView distanceView;
        public JourneyAddress address;

        public SearchResultViewHolder(View view) {
            super(view);
            // The click listener is attached once per holder and reads the holder's address at tap
            // time, so recycled holders need no rewiring.
            view.setOnClickListener(new SearchResultClickListener(this, SearchResultAdapter.this));
            iconView = view.findViewById(R.id.image_view_icon);
            distanceView = view.findViewById(R.id.text_view_distance);
            primaryView = view.findViewById(R.id.text_view_primary);
            secondaryView = view.findViewById(R.id.text_view_secondary);
            Typeface tf = TypefaceCache.loadTypeface(view.getContext(), "fonts/Lato-Regular.ttf");
            distanceView.setTypeface(tf);
            primaryView.setTypeface(tf);
            secondaryView.setTypeface(tf);
        }
    }

    public interface SearchResultListener {
        void onSelection(JourneyAddress address);
    }
}
