/*
 * Shows saved journeys as cards, each with a title, distance, duration, a list of stops and a map
 * picture of the route. Binding publishes the journey to a TripDetailViewModel owned by that card.
 * The holder registers StopsObserver and WaypointsObserver on that model's steps and routes.
 * loadRoute requests the picture only once the holder's stops and waypoints are set and the shared
 * map size is known. The map size is static and is written by SizeLayoutListener, so cards created
 * after a measurement reuse it without waiting for layout.
 */
package app.journey.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import app.fleet.ui.MapActivity;
import app.journey.geofence.db.JourneyEntity;
import app.journey.geofence.db.JourneyPoint;
import app.journey.viewmodel.TripDetailViewModel;
import app.map.request.ListMapRequest;
import app.service.UnitFormatter;

import java.util.List;

import org.aaafoundation.fleet.R;

@SuppressWarnings("WeakerAccess")
public class JourneyAdapter extends ListAdapter<JourneyEntity, RecyclerView.ViewHolder> {
    /**
     * Rows are matched by journey id and are rebound only when hasSameValues reports a difference.
     */
    public static final DiffUtil.ItemCallback<JourneyEntity> diffCallback = new DiffUtil.ItemCallback<JourneyEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyEntity oldItem, @NonNull JourneyEntity newItem) {
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull final JourneyEntity oldItem, @NonNull final JourneyEntity newItem) {
            return oldItem.hasSameValues(newItem);
        }
    };

    // The dimensions of the map image view
    public static int mapWidth;
    /**
     * Both values stay 0 until a SizeLayoutListener records a measured image view; every holder
     * reads these shared values.
     */
    public static int mapHeight;

    public JourneyAdapter() {
        super(diffCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JourneyViewHolder journeyHolder = (JourneyViewHolder) holder;

        // Check if the item has changed. If not, skip updating the view
        JourneyEntity item = getItem(position);
        // A null drawable also forces a rebind, so a card whose map picture never arrived asks for
        // it again even when its journey is unchanged.
        if (journeyHolder.item == null ||
                !item.hasSameValues(journeyHolder.item) ||
                journeyHolder.imageView.getDrawable() == null) {
            journeyHolder.item = item;

            Context context = journeyHolder.itemView.getContext();

            // Clear the old route and request the new one
            journeyHolder.waypoints = null;
            journeyHolder.stops = null;

            // The stops and waypoints were cleared just above, so loadRoute waits for fresh values
            // for this journey instead of drawing the previous card's route.
            journeyHolder.viewModel.selectedJourney.setValue(journeyHolder.item);

            // Set journey info
            journeyHolder.titleView.setText(journeyHolder.item.name);

            String distance = UnitFormatter.formatDistance(context, journeyHolder.item.distance);
            journeyHolder.distanceView.setText(distance);
            String duration = app.util.AppUtils.formatDuration(context, journeyHolder.item.duration);
            journeyHolder.durationView.setText(duration);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's layout attributes are dropped; the
        // explicit params make each card span the list width and wrap its height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new JourneyViewHolder(view);
    }

    /**
     * Holds one card's views, the journey it shows, the route points gathered for its map and a
     * view model owned by this card.
     */
    public static class JourneyViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView durationView;
        public final TextView distanceView;

        public final ImageView imageView;
        public final RecyclerView stopsList;
        public final ImageButton navigateButton;

        /**
         * item stays null until the first bind; later binds compare against it.
         */
        public JourneyEntity item;

        /**
         * null means not yet known; loadRoute does nothing until both lists are set.
         */
        public List<JourneyPoint> waypoints;
        public List<JourneyPoint> stops;

        public final TripDetailViewModel viewModel;

        public JourneyViewHolder(View view) {
            super(view);

            Context context = view.getContext();

            titleView = view.findViewById(R.id.text_view_title);
            distanceView = view.findViewById(R.id.text_view_distance);
            durationView = view.findViewById(R.id.text_view_duration);

            imageView = view.findViewById(R.id.image_view);
            navigateButton = view.findViewById(R.id.image_button_navigate);
            // The listener keeps this holder, so it reads the stops that are current when the tap
            // happens.
            navigateButton.setOnClickListener(new NavigateClickListener(this));

            // If the map image hasn't been measured yet, wait for a layout, then record its size and load the map
            if (mapHeight <= 0 || mapWidth <= 0) {
                ViewTreeObserver observer = imageView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new SizeLayoutListener(this));
            }

            // Adjust the typeface of the text fields
            Typeface tf = TypefaceCache.loadTypeface(view.getContext(), "fonts/Lato-Regular.ttf");
            titleView.setTypeface(tf);
            distanceView.setTypeface(tf);
            durationView.setTypeface(tf);

            stopsList = view.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            stopsList.setLayoutManager(layoutManager);
            StopAdapter stopsAdapter = new StopAdapter();
            stopsList.setAdapter(stopsAdapter);
            stopsList.setHasFixedSize(false);

            // Observe the route data of this row's view model
            FragmentActivity activity = (FragmentActivity) context;
            // The key is the item view's hash code, so each card gets its own model in the
            // activity's ViewModelStore. The context must be a FragmentActivity, or the cast
            // throws.
            viewModel = new ViewModelProvider(activity).get(String.valueOf(view.hashCode()), TripDetailViewModel.class);
            // The activity is the lifecycle owner, so these observers stay active as long as the
            // activity, not as long as the row.
            viewModel.steps.observe(activity, new StopsObserver(this));
            viewModel.routes.observe(activity, new WaypointsObserver(this));
        }

        /**
         * Can be reached both from SizeLayoutListener and after route data is set, so it returns
         * early until the stops, the waypoints and the map size are all known, whichever arrives
         * last.
         */
        @MainThread
        public static void loadRoute(@NonNull JourneyViewHolder holder) {
            // If we don't have a route or dimensions to work with yet, don't do anything yet
            if (holder.stops == null || holder.waypoints == null || mapHeight == 0 || mapWidth == 0) {
                return;
            }

            FragmentActivity context = (FragmentActivity) holder.itemView.getContext();
            // Only a MapActivity can load the picture; in any other activity nothing is requested
            // and the image is left as it was.
            if (context instanceof MapActivity) {
                MapActivity map = (MapActivity) context;

                // Clear out any previous picture and request a new one
                holder.imageView.setImageBitmap(null);
                // The journey id is passed as the file name to both the callback and the request.
                String filename = holder.item.id;
                ItemImageCallback callback = new ItemImageCallback(holder, filename);
                ListMapRequest request = null;
                // If either list is empty the request stays null, and loadTile is still called
                // with null.
                if (!holder.stops.isEmpty() && !holder.waypoints.isEmpty()) {
                    request = new ListMapRequest(filename, mapWidth, mapHeight, holder.stops, holder.waypoints, callback);
                }
                map.loadTile(request);
            }
        }
    }
}
