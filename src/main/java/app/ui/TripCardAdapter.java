/*
 * Binds a list of trips into card rows, each showing the trip's date, distance, duration, tag,
 * visibility and optional score and event summary. The constructor reads client configuration and
 * screen metrics once into flags and sizes, and getView uses them for every row. getView inflates
 * the card layout only when no recycled view is passed in. It caches the child views in a
 * ViewHolder and decides from the previously bound trip whether the map needs redrawing. The map
 * is drawn either in a live map fragment through drawTripOnMap and loadTripMap, or as a static
 * image taken only from the image cache. Score, telematics events and start and end addresses
 * arrive later through asynchronous requests whose callbacks receive the same ViewHolder.
 * scheduleRefresh and the pendingTasks queue coordinate background map image work behind one
 * atomic flag.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fleet.ui.BaseTtActivity;
import app.core.AppConfig;
import app.core.BackgroundExecutor;
import app.core.RouteAnimator;
import app.core.ThreadChecks;
import app.core.TypefaceCache;
import app.fleet.image.ImageLoadSuccess;
import app.image.ScreenImageRequest;
import app.image.ScreenImageRequest.ImageLoadError;
import app.service.AddressCallback;
import app.service.DriveScoreHandler;
import app.service.ResultListHandler;
import app.service.SessionManager;
import app.service.ThemeManager;
import app.service.TripEndListener;
import app.service.TripService;
import app.service.UnitFormatter;
import app.util.AppUtils;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.BWScoreReportType;
import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.aaafoundation.fleet.R;

public class TripCardAdapter extends ArrayAdapter<BWTrip> {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * True when the map fragment is shown and the client configuration enables trip events, or
     * whenever timeFilter is positive; getView uses it to send at most one telematics events
     * request per holder until loaded is reset.
     */
    public boolean loadTelematics;
    /**
     * Needs all three conditions: map fragment shown, events enabled in the configuration, and
     * timeFilter not positive. It decides whether the events layout takes space in each row and
     * whether the five event-category layouts get click listeners.
     */
    public boolean showEvents;
    /**
     * The score layout is shown only when this is true and the bound trip's main score is above
     * zero; getView writes the score values whenever this is true.
     */
    public boolean showScore;
    public BaseTtActivity activity;
    public GoogleMap mMap;
    /**
     * A positive value turns on telematics loading even without the map fragment, but it also
     * turns off showEvents. For example, showMapFragment false with timeFilter 5 gives
     * loadTelematics true and showEvents false.
     */
    public long timeFilter;

    public int mPaddingStart;
    public int mPaddingEnd;

   public boolean showTripDetail;
   public boolean showMapFragment;

    /**
     * Half of the screen height in pixels. updateLayoutHeights uses it both as the threshold for
     * the parent height and as the fallback map height.
     */
    public int maxMapHeight;
    /**
     * 150 density-independent pixels converted to pixels; on a screen with density 2.0 this is
     * 300. Rows without the map fragment always use this height.
     */
    public int defaultMapHeight;
    public float density;
    /**
     * updateLayoutHeights reads the height of this list's parent view to size the map in fragment
     * mode.
     */
    public ListView listView;

    public TripService tripService;
    public SessionManager configService;

    /**
     * When true together with showScore, every getView call asks for a fresh score for the bound
     * trip in addition to showing the stored values.
     */
    public boolean fetchScore;

    /** Posts work such as event markers to the main thread. */
    public final Handler dispatcher = new Handler(Looper.getMainLooper());

    /**
     * Per-row cache kept in the row view's tag. trip holds the last bound trip, which getView
     * compares against to decide on a redraw. loaded records whether telematics events were
     * already requested for this holder. The marker and polyline lists hold the map objects for
     * the row.
     */
    public class ViewHolder
    {
        public BWTrip trip;
        public int pendingIndex;
        public int pendingCount;

        public RouteAnimator mapOverlay;
        public ArrayList<Marker> markers = new ArrayList<Marker>();
        public ArrayList<Marker> startMarkers = new ArrayList<Marker>();
        public ArrayList<Marker> endMarkers = new ArrayList<Marker>();
        public ArrayList<Marker> eventMarkers = new ArrayList<Marker>();
        public ArrayList<Marker> eventMarkersExtra = new ArrayList<Marker>();
        public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
        public GoogleMap map;
        public TextView distanceText;
        public TextView timeText;
        public TextView monthText;
        public TextView dayText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView startAddressText;
        public TextView endAddressText;
        public TextView visibleToText;
        public TextView onDutyText;
        public RelativeLayout sampleDriveLayout;
        public TextView tagText;
        public ImageView mapImage;
        public LinearLayout mapView;
        public ImageButton tagTripButton;
        public ImageButton debugReportButton;
        public Button stopMonitoringButton;
        public ImageButton playButton;
        public LinearLayout mainLayout;
        public LinearLayout headerLayout;
        public RelativeLayout mapLayout;
        public LinearLayout scoreLayout;
        public LinearLayout eventsLayout;
        public LinearLayout footerLayout;
        public TextView scoreMainText;
        public TextView scoreSub1Text;
        public TextView scoreSub2Text;
        public LinearLayout accelLayout;
        public LinearLayout brakeLayout;
        public LinearLayout turnLayout;
        public LinearLayout speedLayout;
        public LinearLayout phoneLayout;
        public ImageView accelImage;
        public ImageView brakeImage;
        public ImageView turnImage;
        public ImageView speedImage;
        public ImageView phoneImage;
        public TextView accelText;
        public TextView brakeText;
        public TextView turnText;
        public TextView speedText;
        public TextView phoneText;
        /**
         * Set to true in getView just before the telematics request and back to false by
         * loadTripMap, so a redraw requests the events again.
         */
        public boolean loaded;
        public int width;
        /**
         * Together with width, records a pixel size for this row, kept alongside its map state.
         */
        public int height;

        /**
         * Empties only the references held in these lists. The markers and polylines on the map
         * itself are removed by map.clear() in drawTripOnMap.
         */
        public void clear() {
            markers.clear();
            startMarkers.clear();
            endMarkers.clear();
            eventMarkers.clear();
            eventMarkersExtra.clear();
            polylines.clear();
        }
    }

    /**
     * Pairs a trip with the callback that receives its rendered map bitmap; such requests are
     * queued in pendingTasks.
     */
    public class TripRequest {
        public BWTrip trip;
        public Callback callback;

        public TripRequest(BWTrip trip, Callback callback) {
            this.trip = trip;
            this.callback = callback;
        }
    }

    public interface Callback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Bounded to 10 requests. Once full, offer returns false and put blocks until a slot frees up.
     */
    public final LinkedBlockingDeque<TripRequest> pendingTasks =
            new LinkedBlockingDeque<TripRequest>(10);
    /**
     * Guards scheduleRefresh so only one MapImageLoader is queued at a time; it stays true until
     * something sets it back to false.
     */
    public final AtomicBoolean scheduled = new AtomicBoolean(false);

    /**
     * Reads the services, client configuration and display metrics once. Changes to the
     * configuration after construction do not affect the flags until a new adapter is built.
     */
    public TripCardAdapter(final BaseTtActivity activity, ArrayList<BWTrip> trips, ListView listView,
                           boolean showMapFragment, boolean fetchScore, long timeFilter) {
        // The resource id 0 is never used to inflate anything, because getView is overridden and
        // inflates fragment_trip_card itself.
        super(activity.getApplicationContext(), 0, trips);
        Context c = activity.getApplicationContext();

        // Both services are fetched by numeric id from the activity's service locator and cast. A
        // locator entry of a different type fails here with a ClassCastException.
        tripService = (TripService)activity.getServiceLocator().getService(16);
        configService = (SessionManager) activity.getServiceLocator().getService(23);

        this.activity = activity;
        this.listView = listView;

        BWClientConfig clientConfig = configService.getClientConfig();
        // A null client configuration makes showTripDetail, showEvents and showScore false.
        // loadTelematics can then become true only through a positive timeFilter.
        showTripDetail = (clientConfig != null) && clientConfig.showTripDetail();

        boolean includeStops = AppConfig.isDebugEnabled(c);
        includeStops = includeStops || ((BWApplication)activity.getApplication()).pendingStart;

        this.showMapFragment = showMapFragment;

        showEvents = showMapFragment
                    && ((clientConfig != null) && clientConfig.showTripEvents())
                    && (timeFilter <= 0);

        // Example: showMapFragment true, events enabled and timeFilter 0 gives both showEvents and
        // loadTelematics true. The same setup with timeFilter 3 gives showEvents false but
        // loadTelematics still true.
        loadTelematics = (showMapFragment && ((clientConfig != null) && clientConfig.showTripEvents()))
                || (timeFilter > 0);

        showScore = (clientConfig!=null) && clientConfig.showTripScore();
        this.fetchScore = fetchScore;

        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        density = metrics.density;
        // Example: a screen 1920 pixels tall with density 3.0 gives maxMapHeight 960 and
        // defaultMapHeight 450.
        maxMapHeight = Math.round(metrics.heightPixels * 0.5f);
        defaultMapHeight = Math.round(150 * density);

        this.timeFilter = timeFilter;
    }

    // Clears the map, draws the route with start and end pins and fits the camera to the trip bounds
    public static void drawTripOnMap(TripCardAdapter adapter, GoogleMap map, int width, int height,
                                     int padding, BWTrip trip) {
        // A null map does nothing. Otherwise the map is cleared first, so pins and routes from the
        // trip a recycled row showed before disappear even when the new trip has no points.
        if (map != null) {
            map.clear();
            // With no points the map stays cleared, and no pins, route or camera move are added.
            List<LatLng> points = AppUtils.toLatLngList(trip.getMapPoints());
            if (!points.isEmpty()) {
                LatLng start = points.get(0);
                LatLng end = points.get(points.size() - 1);

                MarkerOptions startMarker = new MarkerOptions();
                startMarker.position(start);
                startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.origin_pin_icon));
                map.addMarker(startMarker);

                MarkerOptions endMarker = new MarkerOptions();
                endMarker.position(end);
                endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_pin_icon));
                map.addMarker(endMarker);

                PolylineOptions route = new PolylineOptions();
                route.addAll(points);
                route.width(7.0f);
                route.color(ContextCompat.getColor(adapter.activity, R.color.primary1));
                map.addPolyline(route);

                // The camera bounds come from the trip's stored south-west and north-east corners,
                // not from the route points. A route outside those corners can therefore be partly
                // off screen.
                Point southWest = new Point(trip.getSouthWestLat(), trip.getSouthWestLng());
                LatLng southWestLatLng = new LatLng(southWest.Latitude(), southWest.Longitude());
                Point northEast = new Point(trip.getNorthEastLat(), trip.getNorthEastLng());
                LatLng northEastLatLng = new LatLng(northEast.Latitude(), northEast.Longitude());

                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(southWestLatLng);
                boundsBuilder.include(northEastLatLng);
                // This overload takes the explicit width and height, so the camera can be
                // positioned before the map view has been laid out.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, padding));
            }
        }
    }

    // Resets the event overlays of a row and restarts its route animation
    public static void loadTripMap(TripCardAdapter adapter, ViewHolder viewHolder, int animationDuration) {
        // Resetting loaded makes the next getView for this holder request telematics events again
        // when loadTelematics is set.
        viewHolder.loaded = false;
        viewHolder.clear();
        GoogleMap map = viewHolder.map;
        if (map != null) {
            ActivityCallback infoWindowAdapter = new ActivityCallback(adapter.activity);
            map.setInfoWindowAdapter(infoWindowAdapter);
            RouteAnimator mapOverlay = viewHolder.mapOverlay;
            // A running animation is stopped before a new animator replaces it, so two animators
            // never draw on the same map.
            if (mapOverlay != null && mapOverlay.isRunning()) {
                mapOverlay.stopAnimation();
            }
            // A new animator is created only when the holder has a map, and it uses the bound
            // trip's map points. The trip must therefore be set on the holder before this is
            // called.
            viewHolder.mapOverlay = new RouteAnimator(viewHolder.map, animationDuration, viewHolder.trip.getMapPoints());
        }
    }

    /**
     * Sums the fixed layout-parameter heights of the header, footer and any visible score and
     * events sections, then adds the map height. The total becomes the card height and the map
     * height is applied to mapLayout. getView calls this after assigning the new trip, because the
     * score check reads viewHolder.trip.
     */
    public final void updateLayoutHeights(ViewHolder viewHolder)
    {
        int mainHeight = 0;

        mainHeight += viewHolder.headerLayout.getLayoutParams().height;
        mainHeight += viewHolder.footerLayout.getLayoutParams().height;

        // The score section is hidden for trips whose main score is zero or below, even when
        // scores are enabled, and its height is then left out of the total.
        if (showScore && (viewHolder.trip.getScoreMain() > 0))
        {
            mainHeight += viewHolder.scoreLayout.getLayoutParams().height;
            viewHolder.scoreLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.scoreLayout.setVisibility(View.GONE);
        }

        if (showEvents)
        {
            mainHeight += viewHolder.eventsLayout.getLayoutParams().height;
            viewHolder.eventsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.eventsLayout.setVisibility(View.GONE);
        }

        int mapHeight = defaultMapHeight;

        // In fragment mode the map fills what the parent leaves after the other sections, minus a
        // 5dp gap, but only when the parent is taller than maxMapHeight. Example: parent 1800,
        // mainHeight 600, density 3.0 gives 1800 - 600 - 15 = 1185. A parent of height 0, such as
        // before layout, gets 960 when maxMapHeight is 960.
        if (showMapFragment)
        {
            View parent = (View) listView.getParent();
            int parentHeight = parent.getHeight();
            if ( parentHeight > maxMapHeight) {
                mapHeight = parentHeight - mainHeight - (int) (5 * density);
            }
            else {
                mapHeight = maxMapHeight;
            }
        }

        mainHeight += mapHeight;

        LinearLayout mainLayout = viewHolder.mainLayout;
        ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
        mainParams.height = mainHeight;
        mainLayout.setLayoutParams(mainParams);

        RelativeLayout mapLayout = viewHolder.mapLayout;
        ViewGroup.LayoutParams mapParams = mapLayout.getLayoutParams();
        mapParams.height = mapHeight;
        mapLayout.setLayoutParams(mapParams);
    }


    /**
     * Returns without scheduling while mMap is null. The compare-and-set lets only the caller that
     * flips scheduled from false to true submit a MapImageLoader, so concurrent calls add no
     * duplicate loaders.
     */
    public final void scheduleRefresh() {
        if (mMap == null) {
            return;
        }

        if (!this.scheduled.compareAndSet(false, true)) {
            // Task already scheduled
            return;
        }

        BackgroundExecutor.execute(new MapImageLoader(this));
    }

    /**
     * Builds or reuses a row, binds the trip at position, and starts the asynchronous score,
     * events, address and map work whose callbacks write back into the same holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        BWTrip trip = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // All one-time setup happens only in this branch: view lookups, fonts, tints, score
        // titles, the map fragment and click listeners. Recycled views skip it and keep the
        // listeners created for their first holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_trip_card, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.distance_text_view);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text_view);
            viewHolder.monthText = (TextView) convertView.findViewById(R.id.month_text_view);
            viewHolder.dayText = (TextView) convertView.findViewById(R.id.day_text_view);
            viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.start_time);
            viewHolder.endTimeText = (TextView) convertView.findViewById(R.id.end_time);
            viewHolder.startAddressText = (TextView) convertView.findViewById(R.id.start_address);
            viewHolder.endAddressText = (TextView) convertView.findViewById(R.id.end_address);
            viewHolder.visibleToText = (TextView) convertView.findViewById(R.id.text_view_visible_to);
            viewHolder.onDutyText = (TextView) convertView.findViewById(R.id.text_view_on_duty);
            viewHolder.tagText = (TextView) convertView.findViewById(R.id.text_view_tag);
            viewHolder.sampleDriveLayout = (RelativeLayout) convertView.findViewById(R.id.sample_drive_layout);
            viewHolder.mapImage = (ImageView) convertView.findViewById(R.id.map_image);
            viewHolder.mapView = (LinearLayout) convertView.findViewById(R.id.map_view);
            viewHolder.tagTripButton = (ImageButton) convertView.findViewById(R.id.tag_trip_button);
            viewHolder.debugReportButton = (ImageButton) convertView.findViewById(R.id.id_debug_report_button);
            viewHolder.stopMonitoringButton = (Button) convertView.findViewById(R.id.id_stop_monitoring_button);
            viewHolder.playButton = (ImageButton) convertView.findViewById(R.id.play_button);

            // The play icon is tinted with the accent color; the button is used only in fragment
            // mode and is hidden otherwise.
            Drawable d = ContextCompat.getDrawable(activity, R.drawable.play_pause);
            d = AppUtils.tintDrawable(d, ContextCompat.getColor(activity, R.color.accent1));
            viewHolder.playButton.setImageDrawable(d);

            ThemeManager themeSvc = (ThemeManager) activity.getServiceLocator().getService(29);
            themeSvc.styleButton(viewHolder.stopMonitoringButton);

            // Both fonts come through TypefaceCache, so repeated inflation does not build new
            // typefaces each time.
            Typeface typefaceLight = TypefaceCache.loadTypeface(activity, "fonts/Lato-Regular.ttf");
            Typeface typefaceBold = TypefaceCache.loadTypeface(activity, "fonts/Lato-Bold.ttf");

            viewHolder.distanceText.setTypeface(typefaceLight);
            viewHolder.timeText.setTypeface(typefaceLight);
            viewHolder.monthText.setTypeface(typefaceLight);
            viewHolder.dayText.setTypeface(typefaceLight);
            viewHolder.startTimeText.setTypeface(typefaceBold);
            viewHolder.endTimeText.setTypeface(typefaceBold);
            viewHolder.startAddressText.setTypeface(typefaceLight);
            viewHolder.endAddressText.setTypeface(typefaceLight);
            viewHolder.visibleToText.setTypeface(typefaceLight);
            viewHolder.onDutyText.setTypeface(typefaceLight);
            viewHolder.tagText.setTypeface(typefaceLight);

            convertView.setTag(viewHolder);

            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            viewHolder.mapLayout = (RelativeLayout) convertView.findViewById(R.id.map_layout);
            viewHolder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.score_layout);
            viewHolder.eventsLayout = (LinearLayout) convertView.findViewById(R.id.events_layout);
            viewHolder.footerLayout = (LinearLayout) convertView.findViewById(R.id.footer_layout);

            //Initialize the values for Score Views
            viewHolder.scoreMainText = (TextView) convertView.findViewById(R.id.score_main_text);
            viewHolder.scoreSub1Text = (TextView) convertView.findViewById(R.id.score_sub1_text);
            viewHolder.scoreSub2Text = (TextView) convertView.findViewById(R.id.score_sub2_text);

            TextView scoreMainTitle = (TextView) convertView.findViewById(R.id.score_main_title);
            TextView scoreSub1Title = (TextView) convertView.findViewById(R.id.score_sub1_title);
            TextView scoreSub2Title = (TextView) convertView.findViewById(R.id.score_sub2_title);

            Context context = getContext();
            // Score titles are fixed to the default report type at inflation and are not updated
            // when a different trip is bound.
            scoreMainTitle.setText(BWScoreReport.getScoreMainName(context, BWScoreReportType.DEFAULT));
            scoreSub1Title.setText(BWScoreReport.getScoreSub1Name(context, BWScoreReportType.DEFAULT));
            scoreSub2Title.setText(BWScoreReport.getScoreSub2Name(context, BWScoreReportType.DEFAULT));

            scoreMainTitle.setTypeface(typefaceLight);
            scoreSub1Title.setTypeface(typefaceLight);
            scoreSub2Title.setTypeface(typefaceLight);

            viewHolder.scoreMainText.setTypeface(typefaceLight);
            viewHolder.scoreSub1Text.setTypeface(typefaceLight);
            viewHolder.scoreSub2Text.setTypeface(typefaceLight);

            viewHolder.accelLayout = (LinearLayout) convertView.findViewById(R.id.layout_accel);
            viewHolder.brakeLayout = (LinearLayout) convertView.findViewById(R.id.layout_brake);
            viewHolder.turnLayout = (LinearLayout) convertView.findViewById(R.id.layout_turn);
            viewHolder.speedLayout = (LinearLayout) convertView.findViewById(R.id.layout_speed);
            viewHolder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.layout_phone);

            viewHolder.accelImage = (ImageView) convertView.findViewById(R.id.image_accel);
            viewHolder.brakeImage = (ImageView) convertView.findViewById(R.id.image_brake);
            viewHolder.turnImage = (ImageView) convertView.findViewById(R.id.image_turn);
            viewHolder.speedImage = (ImageView) convertView.findViewById(R.id.image_speed);
            viewHolder.phoneImage = (ImageView) convertView.findViewById(R.id.image_phone);

            viewHolder.accelText = (TextView) convertView.findViewById(R.id.text_accel);
            viewHolder.brakeText = (TextView) convertView.findViewById(R.id.text_brake);
            viewHolder.turnText = (TextView) convertView.findViewById(R.id.text_turn);
            viewHolder.speedText = (TextView) convertView.findViewById(R.id.text_speed);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);

            viewHolder.accelText.setTypeface(typefaceLight);
            viewHolder.brakeText.setTypeface(typefaceLight);
            viewHolder.turnText.setTypeface(typefaceLight);
            viewHolder.speedText.setTypeface(typefaceLight);
            viewHolder.phoneText.setTypeface(typefaceLight);

            viewHolder.accelText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.brakeText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.turnText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.speedText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            viewHolder.phoneText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));

            // Selected state maps to the accent color and every other state to dark gray. The
            // event icons and texts below therefore change color just by toggling their selected
            // state, which replaces the plain dark gray set on the texts before.
            ColorStateList selectedColorState = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{},
                    },
                    new int[]{
                            ContextCompat.getColor(activity, R.color.accent1),
                            ContextCompat.getColor(activity, R.color.dark_gray)
                    }
            );

            Drawable iconView = ContextCompat.getDrawable(activity, R.drawable.event_accel);
            iconView = AppUtils.tintDrawableList(iconView, selectedColorState);
            viewHolder.accelImage.setImageDrawable(iconView);

            iconView = ContextCompat.getDrawable(activity, R.drawable.event_brake);
            iconView = AppUtils.tintDrawableList(iconView, selectedColorState);
            viewHolder.brakeImage.setImageDrawable(iconView);

            iconView = ContextCompat.getDrawable(activity, R.drawable.event_turn_right);
            iconView = AppUtils.tintDrawableList(iconView, selectedColorState);
            viewHolder.turnImage.setImageDrawable(iconView);

            iconView = ContextCompat.getDrawable(activity, R.drawable.event_speed);
            iconView = AppUtils.tintDrawableList(iconView, selectedColorState);
            viewHolder.speedImage.setImageDrawable(iconView);

            iconView = ContextCompat.getDrawable(activity,R.drawable.event_phone);
            iconView= AppUtils.tintDrawableList(iconView, selectedColorState);
            viewHolder.phoneImage.setImageDrawable(iconView);

            viewHolder.accelText.setTextColor(selectedColorState);
            viewHolder.brakeText.setTextColor(selectedColorState);
            viewHolder.turnText.setTextColor(selectedColorState);
            viewHolder.speedText.setTextColor(selectedColorState);
            viewHolder.phoneText.setTextColor(selectedColorState);

            // The fragment transaction is committed and executed at once so that
            // fragment.getView() returns the fragment's view, which is then placed into this row's
            // mapView container.
            if (showMapFragment) {
                FragmentManager fragmentMgr = activity.getSupportFragmentManager();
                FragmentTransaction trans = fragmentMgr.beginTransaction();

                MapOverlayFragment fragment = new MapOverlayFragment();
                trans.add(0, fragment);
                trans.commit();

                // Grab a reference to the fragment view
                activity.getSupportFragmentManager().executePendingTransactions();

                fragment.touchListener = new MapImageListener(this);
                // The map-ready callback captures this holder and the trip bound at inflation
                // time. It is registered only once per inflated view, not on each rebind.
                fragment.getMapAsync(new TripMapReadyCallback(this, fragment, viewHolder, trip));
                View fragView = fragment.getView();

                viewHolder.mapView.addView(fragView);
                viewHolder.mapImage.setVisibility(View.GONE);
                viewHolder.mapView.setVisibility(View.VISIBLE);

                // Fragment rows show the live map and the play button. Image rows show the static
                // map image and hide the play button.
                viewHolder.playButton.setOnClickListener(new RowPlayClickListener(this, viewHolder));
            }
            else {
                viewHolder.mapImage.setVisibility(View.VISIBLE);
                viewHolder.mapView.setVisibility(View.GONE);
                viewHolder.playButton.setVisibility(View.GONE);
            }

            // The map area becomes clickable for trip details only when the client configuration
            // allows it at construction time.
            if (showTripDetail)
            {
                viewHolder.mapLayout.setOnClickListener(new TripDetailsClickListener(this, viewHolder));
            }

            viewHolder.stopMonitoringButton.setOnClickListener(new StopMonitoringClickListener(this, viewHolder,
                    viewHolder.stopMonitoringButton));

            // The debug report button is hidden for every row, regardless of any configuration.
            viewHolder.debugReportButton.setVisibility(View.GONE);

            viewHolder.tagTripButton.setOnClickListener(new TripTagClickListener(this, viewHolder));

            // Each of the five event-category layouts gets its own listener bound to this holder,
            // and only when events are shown.
            if (showEvents) {
                viewHolder.accelLayout.setOnClickListener(new ToggleAllClickListener(this, viewHolder));
                viewHolder.brakeLayout.setOnClickListener(new SelectAllClickListener(this, viewHolder));
                viewHolder.turnLayout.setOnClickListener(new ClearAllClickListener(this, viewHolder));
                viewHolder.speedLayout.setOnClickListener(new MarkerToggleClickListener(this, viewHolder));
                viewHolder.phoneLayout.setOnClickListener(new SelectionToggleListener(this, viewHolder));
            }
        } else {
            // A recycled row reuses the holder stored in its tag, which still carries the
            // previously bound trip used by the comparison below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A redraw is needed when the holder is new, the trip id differs, or the number of map
        // points changed. Example: a row that showed trip A now binding trip B gives true; the
        // same trip with points grown from 120 to 140 gives true; the same trip with an unchanged
        // count gives false, and the map is left as is.
        boolean needsRefresh = viewHolder.trip == null
                || !trip.getId().toString().equals(viewHolder.trip.getId().toString())
                || viewHolder.trip.getMapPoints().size() != trip.getMapPoints().size();

        // Populate the data into the template view using the data object
        viewHolder.trip = trip;

        updateLayoutHeights(viewHolder);

        trip = viewHolder.trip;
        final Calendar tripStartDate = Calendar.getInstance();
        tripStartDate.setTimeZone(trip.getStartTimeZone());
        tripStartDate.setTimeInMillis(trip.getStartTime());
        // Adds the trip zone's offset to the UTC instant and then formats with FORMAT_UTC, so the
        // month and day reflect the trip's own zone rather than the device's. Example: 02:00 UTC
        // in a zone at minus five hours becomes 21:00 of the previous day.
        long tripStartLocal = tripStartDate.getTimeInMillis() + tripStartDate.getTimeZone().getOffset(tripStartDate.getTimeInMillis());
        viewHolder.monthText.setText(DateUtils.formatDateTime(activity, tripStartLocal, 32770 | DateUtils.FORMAT_UTC));
        viewHolder.dayText.setText(DateUtils.formatDateTime(activity, tripStartLocal, 65560 | DateUtils.FORMAT_UTC));
        Button mStopMonitoringButton = (Button)viewHolder.stopMonitoringButton;
        // Only trips in manual monitoring show an active, clickable stop button; for all others it
        // is hidden and disabled.
        if (trip.getManualMonitoring()) {
            mStopMonitoringButton.setVisibility(View.VISIBLE);
            mStopMonitoringButton.setActivated(true);
            mStopMonitoringButton.setClickable(true);
        } else {
            mStopMonitoringButton.setVisibility(View.GONE);
            mStopMonitoringButton.setActivated(false);
            mStopMonitoringButton.setClickable(false);
        }
        viewHolder.distanceText.setText(UnitFormatter.formatDistance(getContext(), trip.getDistanceMeters()));
        // The duration is the difference between the end and start instants in milliseconds,
        // independent of the two time zones.
        viewHolder.timeText.setText(AppUtils.formatDuration(activity, trip.getEndTime() - trip.getStartTime()));

        //Show Sample drive label only if it's dummy trip
        RelativeLayout sampleDriveLayout = (RelativeLayout) viewHolder.sampleDriveLayout;
        TextView tagText = (TextView) viewHolder.tagText;
        // Sample trips show the sample-drive banner in place of the tag label, and the passenger
        // tag button is hidden for them below.
        if (trip.getIsDummy()) {
            sampleDriveLayout.setVisibility(View.VISIBLE);
            sampleDriveLayout.bringToFront();
            tagText.setVisibility(View.INVISIBLE);
        } else {
            sampleDriveLayout.setVisibility(View.INVISIBLE);
            tagText.setVisibility(View.VISIBLE);
            tagText.bringToFront();
        }

        viewHolder.tagText.setText(viewHolder.trip.getTagDisplayable(activity));
        ImageButton button = viewHolder.tagTripButton;

        BWClientConfig clientConfig = configService.getClientConfig();
        boolean showPassenger = ((clientConfig != null) && clientConfig.showPassengerButton());

        if (trip.getIsDummy() || !showPassenger) {
            button.setVisibility(View.GONE);
        } else {
            button.bringToFront();
            button.setVisibility(View.VISIBLE);
        }

        // The four listed tag strings get their own icons; any other tag value falls back to the
        // driver icon.
        switch (trip.getTag()) {
            case "OTHER":
                button.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.trip_tag_other));
                break;
            case "PUBLIC_TRANSPORT":
                button.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.trip_tag_public_transportation));
                break;
            case "PASSENGER":
                button.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.trip_tag_passenger));
                break;
            case "WATER":
                button.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.trip_tag_water));
                break;
            default:
                button.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.trip_tag_driver));
                break;
        }

        TextView visibleToText = (TextView) viewHolder.visibleToText;
        visibleToText.bringToFront();
        TextView onDutyText = (TextView) viewHolder.onDutyText;
        onDutyText.bringToFront();

        ArrayList<BWOrganization> orgList = trip.getOrganizations();
        // With organizations, the label is the visible-to prefix followed by the names joined with
        // " | ", and the duty label reads on duty. Example: orgs North and South give prefix +
        // "North | South".
        if( orgList.size() != 0) {
            StringBuilder visibleTo = new StringBuilder(activity.getResources().getString(R.string.visible_to));
            for(int j = 0 ; j < orgList.size(); j++){
                visibleTo.append(orgList.get(j).getName());
                if(j != orgList.size()-1){
                    visibleTo.append(" | ");
                }
            }
            visibleToText.setVisibility(View.VISIBLE);
            visibleToText.setText(visibleTo.toString());
            onDutyText.setVisibility(View.VISIBLE);
            String onDuty = activity.getResources().getString(R.string.on_duty);
            onDutyText.setText(onDuty);
        } else {
            // Without organizations, an on-duty category hides both labels; any other category
            // shows visible-to-me and off duty.
            if(trip.getTripCategoryId().equals("ONDUTY")){
                visibleToText.setVisibility(View.INVISIBLE);
                onDutyText.setVisibility(View.INVISIBLE);
            } else {
                visibleToText.setVisibility(View.VISIBLE);
                String visibleTo = activity.getResources().getString(R.string.visible_to_me);
                visibleToText.setText(visibleTo);
                onDutyText.setVisibility(View.VISIBLE);
                String offDuty = activity.getResources().getString(R.string.off_duty);
                onDutyText.setText(offDuty);
            }

        }

        // Map work runs only when needsRefresh is true. Fragment rows resize through
        // SizeAdjustRunnable once the activity is alive; image rows look up the image in the
        // cache.
        if (needsRefresh) {
            if (showMapFragment) {
                activity.runIfAlive(new SizeAdjustRunnable(this, viewHolder));
            } else {
                // The old bitmap is dropped first, so a recycled row never shows the previous
                // trip's map while the lookup completes.
                viewHolder.mapImage.setImageBitmap(null);

                TripImageTarget target = new TripImageTarget(this, trip, viewHolder, viewHolder.mapImage);
                ScreenImageRequest loader = new ScreenImageRequest(ThreadChecks.getImageCache(activity.getApplicationContext()), target, activity);
                String cacheKey = trip.smallMapImageCacheKey();
                // Only the cached map image is shown here
                if (loader.activity != null) {
                    Bitmap bitmap = loader.cache.getBitmap(cacheKey);
                    if (bitmap != null) {
                        loader.activity.runIfAlive(new ImageLoadSuccess(loader, bitmap));
                    } else {
                        loader.activity.runIfAlive(new ImageLoadError(loader, "Unable to fetch image - not in cache"));
                    }
                }
            }
        }

        BWTrip modal = viewHolder.trip;

        // The stored score values are written immediately. With fetchScore set, a fresh score
        // request follows, and its listener receives this trip and holder.
        if (showScore)
        {
            viewHolder.scoreMainText.setText(String.valueOf(modal.getScoreMain()));
            viewHolder.scoreSub1Text.setText(String.valueOf(modal.getScoreSub1()));
            viewHolder.scoreSub2Text.setText(String.valueOf(modal.getScoreSub2()));

            if (fetchScore) {
                UUID tripId = modal.getId();
                TripListenerImpl scoreListener = new TripListenerImpl(this, modal, viewHolder);
                Diag.d("TripService", "refreshTripScore");
                ActivityManager.GetTripScore(tripId, new DriveScoreHandler(tripService, tripId, scoreListener));
            }
        }

        // loaded is set before the request, so later rebinds of the same holder do not send it
        // again until loadTripMap resets the flag.
        if (loadTelematics && !viewHolder.loaded) {
            viewHolder.loaded = true;
            BWTrip eventsTrip = viewHolder.trip;
            String eventsTripId = eventsTrip.getId().toString();
            TripAssignment eventsCallback = new TripAssignment(this, eventsTrip, viewHolder);
            ActivityManager.GetTripTelematicsEvents(eventsTripId, new ResultListHandler(tripService, eventsCallback));
        }

        // Capture start and end addresses
        String loading = this.activity.getResources().getString(R.string.loading);
        BaseTtActivity activity = this.activity;
        // One callback collects both addresses for this row and starts with either the trip's
        // stored address or the loading placeholder for each end.
        TripTextCallback callback = new TripTextCallback(this, trip, viewHolder, loading);
        if (trip.hasStartAdd()) {
            callback.setStartAddress(trip.getStartAddress());
        } else {
            callback.setStartAddress(loading);
            // A reverse lookup starts from the first map point only when no start address is
            // stored; null is passed when the trip has no points.
            AppUtils.runWithValidPoint(activity, trip.getMapPoints().size() > 0 ? trip.getMapPoints().get(0) : null,
                    new AddressCallback(callback));
        }
        if (trip.hasEndAdd()) {
            callback.setEndAddress(trip.getEndAddress());
        } else {
            callback.setEndAddress(loading);
            // The end address is looked up the same way, from the last map point.
            AppUtils.runWithValidPoint(activity,
                    trip.getMapPoints().size() > 0 ? trip.getMapPoints().get(trip.getMapPoints().size() - 1) : null,
                    new TripEndListener(callback));
        }

        TextView startTimeText = viewHolder.startTimeText;
        TextView endTimeText = viewHolder.endTimeText;

        // One Calendar and one formatter serve both times. The formatter's zone is switched to the
        // start zone and then to the end zone, so each time shows in its own zone using the
        // device's 12 or 24 hour preference.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(trip.getStartTimeZone());
        cal.setTimeInMillis(trip.getStartTime());
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
        timeFormat.setTimeZone(cal.getTimeZone());
        startTimeText.setText(timeFormat.format(cal.getTime()));

        cal.setTimeZone(trip.getEndTimeZone());
        cal.setTimeInMillis(trip.getEndTime());
        timeFormat.setTimeZone(cal.getTimeZone());
        endTimeText.setText(timeFormat.format(cal.getTime()));

        // Return the completed view to render on screen
        return convertView;
    }

}
