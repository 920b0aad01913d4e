/*
 * Lets the user build a journey from an ordered list of addresses on a map and save it as a set of
 * geo-fences. A search pick, a swipe or a finished drag in the address list runs saveJourney.
 * saveJourney rebuilds the markers, asks FleetManager for directions tagged with a new draft
 * revision, and refits the camera. The search box debounces Places autocomplete queries through a
 * main-thread handler, and selectedIndex links an open search to the row its result replaces. The
 * save button reads the shared JourneyDraft and turns it into one trip fence plus one circle fence
 * per stop. saveJourney draws nothing until the map is ready, and the location layer follows the
 * permission result.
 */
package app.journey.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ThreadChecks;
import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.journey.adapter.JourneyAddressAdapter;
import app.journey.adapter.SearchResultAdapter;
import app.journey.geofence.GeoFenceLoadHandler;
import app.journey.geofence.JourneyManager;
import app.service.ServiceFactory;
import app.service.TripEndCallbacks;
import app.ui.BaseFragment;
import app.util.AppUtils;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mivaren.context.FleetManager;
import com.mivaren.context.GeoFence;
import com.mivaren.context.GeoFenceGeometry;
import com.mivaren.context.Point;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.UUID;

import org.aaafoundation.fleet.R;

/**
 * Implements OnMapReadyCallback so mapView.getMapAsync(this) hands the map to onMapReady, and
 * OnCameraMoveStartedListener so a user gesture can reset currentBounds.
 */
public class AddJourneyFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Tag for the location permission request sent in initViews; onRequestPermissionsResult
     * ignores results carrying any other code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1203;

    /**
     * Set by the permission check in initViews and by the permission result; updateLocationLayer
     * reads it to turn the my-location layer on or off.
     */
    public boolean hasLocationPermission;

    /**
     * Null until onMapReady; saveJourney and updateLocationLayer return early while it is null.
     */
    public GoogleMap googleMap;
    public MapView mapView;

    public AutocompleteSessionToken sessionToken;
    public PlacesClient placesClient;
    public FusedLocationProviderClient locationProvider;

    /**
     * Last bounds saveJourney fitted the camera to; equal new bounds skip the camera animation,
     * and a user gesture sets it to null so the next save refits.
     */
    public LatLngBounds currentBounds;
    public RecyclerView searchResultsRecycler;
    public RecyclerView directionsRecycler;

    public LinearLayout searchLayout;
    public EditText searchEditText;
    public Button saveButton;
    public ProgressBar progressBar;
    public RelativeLayout saveLayout;
    public TextView distanceView;
    public TextView durationView;

    /**
     * Rows of the directions list in display order; a row's index is its stop order, and
     * saveJourney numbers markers by it.
     */
    public List<JourneyAddress> addresses = new ArrayList<>();
    /**
     * Working state of the route being planned; saveJourney empties it and bumps its revision, and
     * the save button reads it.
     */
    public JourneyDraft draft = new JourneyDraft();

    // Location.
    @Nullable
    public Location location;
    /**
     * Address found for location by updateLocationLayer; it stays null until that lookup reports
     * an address.
     */
    @Nullable
    public String currentAddress;

    // Search stuff.
    public Handler handler;
    /**
     * Text of the latest search edit; a delayed search only queries Places if its own text still
     * equals this.
     */
    public String lastQuery;
    /**
     * Debounced search waiting on handler; a newer edit removes it before it runs.
     */
    public Runnable pendingSearch;
    /**
     * Row of addresses that the open search fills in, or -1 when no search is open; hideSearch
     * resets it.
     */
    public int selectedIndex;
    public CharacterStyle boldSpan;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_journey;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View fragView) {
        Context context = getContext();
        // Without a context, initViews returns before binding any view or listener.
        if (context == null) {
            return;
        }

        boldSpan = new StyleSpan(Typeface.BOLD);

        // Check for location permissions.
        Context location_context = getContext();
        if (location_context != null) {
            // Without fine location, the flag is set false and the request goes out;
            // onRequestPermissionsResult later records the answer.
            if (ContextCompat.checkSelfPermission(location_context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // We haven't been granted permission yet. Request it.
                hasLocationPermission = false;
                requestPermissions(
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                // We already have location permission granted for this app.
                hasLocationPermission = true;
            }
        }

        // Initialize this fragment (mostly for Places API access).
        Places.initialize(getBWApplication(), getString(R.string.google_maps_key));
        // Places must be initialized before createClient; the client serves the autocomplete
        // queries in searchPlaces.
        placesClient = Places.createClient(getBWApplication());
        locationProvider = LocationServices.getFusedLocationProviderClient(getContext());
        // Main-looper handler used to debounce searches and to bring directions replies back to
        // the UI thread; onDestroy sets it to null.
        handler = new Handler(Looper.getMainLooper());

        // Load fonts.
        Typeface boldFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface regularFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Create the map view with disk access allowed, then request the map.
        mapView = fragView.findViewById(R.id.mapView);
        // The current policy is saved so the relaxed one covers only mapView.onCreate; the finally
        // block restores it even if onCreate throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            mapView.onCreate(null);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        ThreadChecks.checkMainThread("getMapAsync() must be called on the main thread");
        // The map arrives later in onMapReady; until then googleMap stays null.
        mapView.getMapAsync(this);

        // Initialize search stuff.
        searchLayout = fragView.findViewById(R.id.layout_search);
        selectedIndex = -1; // No address is being searched for yet.

        // Initialize search box with the key listener.
        searchEditText = fragView.findViewById(R.id.edit_text_search);
        // Enter only hides the keyboard. On key-down the event is consumed so the edit text gets
        // no newline, and key-up passes through.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseTtActivity) {
                        ((BaseTtActivity) activity).hideKeyboard();
                    }

                    return true;
                }
                return false;
            }
        });

        // Initialize search text box's change listener.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit goes to searchPlaces, which does its own debouncing.
                searchPlaces(editable.toString());
            }
        });

        // Hook cancel search listener.
        Button cancelButton = fragView.findViewById(R.id.button_cancel_search);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the search panel out over 150 ms and drops the open row selection.
                hideSearch(150);
            }
        });

        // Initialize search results recycler view.
        searchResultsRecycler = fragView.findViewById(R.id.recycler_view_search);
        searchResultsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        SearchResultAdapter searchResultAdapter = new SearchResultAdapter();
        searchResultsRecycler.setAdapter(searchResultAdapter);
        searchResultsRecycler.setHasFixedSize(true);

        // The list starts with two blank rows, so a new journey opens with a place for a start and
        // an end.
        addresses = new ArrayList<>();
        addresses.add(new JourneyAddress());
        addresses.add(new JourneyAddress());

        // Initialize direction adapter recycler view.
        directionsRecycler = fragView.findViewById(R.id.recycler_view_direction);
        directionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Update the current height of the list based on the items.
        animateListHeight(addresses.size(), 0);

        JourneyAddressAdapter addressAdapter = new JourneyAddressAdapter();
        directionsRecycler.setAdapter(addressAdapter);
        directionsRecycler.setHasFixedSize(true);
        // This animator resizes the list as rows are added or removed, so the height follows the
        // row count.
        directionsRecycler.setItemAnimator(new JourneyItemAnimator());
        addressAdapter.submitList(addresses);

        // Hook up the drag stuff to the recycler view (up and down drag, no swipe).
        ItemTouchHelper.SimpleCallback swipeHandlerCallback = new ItemTouchHelper.SimpleCallback(3, 0) {
            // The callback's drag flags are 3, which is ItemTouchHelper.UP plus DOWN, and its
            // swipe flags are 0. Each drag step passes isLast false, so rows move and the adapter
            // is told, but nothing is saved yet. addressAdapter.listener is read here at drag
            // time, after it has been assigned further down.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // A dragged row takes the place of the row it is dragged over.
                ((JourneyPlannerAddressCallback) addressAdapter.listener).onMoveItem(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition(), false);
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // super resets the released row's drag translation before the save runs.
                super.clearView(recyclerView, viewHolder);
                // The drag has ended: the new order is saved once.
                ((JourneyPlannerAddressCallback) addressAdapter.listener).onCommitDrag();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Remove swipe item / values from the view and data source.
                int index = viewHolder.getAdapterPosition();
                // The row is read before removal so its type is still known afterwards.
                JourneyAddress address = addresses.get(index);
                addresses.remove(index);
                if (addressAdapter != null) {
                    addressAdapter.notifyItemRemoved(index);
                }
                if (address.isLocationType()) { //address is any of the current location types, so it needs to be replaced with a search entry rather than be fully removed
                    // Example: swiping a current-location row at index 0 of three rows removes it
                    // and inserts an unknown-type row at 0, so the count stays three; swiping any
                    // other row leaves two.
                    JourneyAddress searchAddress = new JourneyAddress(JourneyAddress.Type.__unknown__);
                    addresses.add(index, searchAddress);
                    if (addressAdapter != null) {
                        addressAdapter.notifyItemInserted(index);
                    }
                }
                // The height follows the new count, then the map and route are rebuilt from the
                // changed list.
                animateListHeight(addresses.size(), 200);
                saveJourney();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder vh,
                                    float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                // Fade opacity based on how much user had swiped.
                float fraction = Math.abs(dX) / (float) vh.itemView.getWidth();
                if (actionState == 1) { // swipe state
                    // Example: a dX of 300 on a 600-pixel row gives a fraction of 0.5 and alpha
                    // 0.5, whichever way the row moves; drags keep full alpha.
                    vh.itemView.setAlpha(1 - fraction);
                }

                // super applies the translation, so the row still follows the finger after the
                // alpha is set.
                super.onChildDraw(c, recyclerView, vh, dX, dY, actionState, isCurrentlyActive);
            }
        };

        // Hook a new helper and attach it to the directions list.
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeHandlerCallback);
        touchHelper.attachToRecyclerView(directionsRecycler);

        // Add some listeners for the item selection / searching logic within recycler view adapter.
        addressAdapter.listener = new JourneyPlannerAddressCallback(this, touchHelper) {
            // Opening a search for a row marks it as an address row, clears old results and the
            // text, and fades the panel in. setListener(null) matters because a view's animator
            // keeps its last listener. Without it, the listener from onStartDragging would hide
            // the panel again when this fade ends.
            @Override
            public void onSearchSelection(int index) {
                // Stored before the panel opens so onSelection knows which row to replace.
                selectedIndex = index;
                addresses.get(selectedIndex).setType(JourneyAddress.Type.__address__);
                directionsRecycler.getAdapter().notifyDataSetChanged();
                searchPlaces("");
                searchEditText.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.animate().alpha(1).setDuration(150).setListener(null);
            }

            @Override
            public void onStartDragging() {
                // Fades the search panel out while a row is dragged and sets it GONE only once the
                // fade has ended.
                searchLayout.animate().alpha(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCommitDrag() {
                // Reached from clearView when a drag is released, giving one save per drag instead
                // of one per step.
                saveJourney();
            }

            @Override
            public void onMoveItem(int from, int to, boolean isLast) {
                // Example: moving from 0 to 2 in [A, B, C] removes A to get [B, C], then inserts
                // it at 2, giving [B, C, A]. The removal comes first, so to is an index in the
                // shortened list.
                JourneyAddress addr = addresses.get(from);
                addresses.remove(from);
                addresses.add(to, addr);
                addressAdapter.notifyItemMoved(from, to);

                // Only a final step resizes the list and saves; drag steps pass false and leave
                // the save to onCommitDrag.
                if (isLast) {
                    animateListHeight(addresses.size(), 200);
                    saveJourney();
                }
            }
        };

        searchResultAdapter.listener = new JourneyPlannerSearchCallback(this, addressAdapter) {
            @Override
            public void onSelection(JourneyAddress address) {
                // Must run before hideSearch, which resets selectedIndex to -1; the picked result
                // replaces the row whose search was opened.
                addresses.set(selectedIndex, address);
                addressAdapter.notifyItemChanged(selectedIndex);

                // Make the updates!
                hideSearch(150);
                // Rebuilds the markers, route request and camera with the new address in place.
                saveJourney();
            }
        };

        // Initialize the save layout's logic as well.
        saveLayout = fragView.findViewById(R.id.layout_save);

        distanceView = fragView.findViewById(R.id.text_view_save_distance);
        distanceView.setTypeface(boldFont);

        durationView = fragView.findViewById(R.id.text_view_save_duration);
        durationView.setTypeface(regularFont);

        progressBar = fragView.findViewById(R.id.progress_save);
        saveButton = fragView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A save needs both a route and stops in the draft; saveJourney empties both, so a
                // tap before they are filled again does nothing.
                if (draft.route.isEmpty() || draft.stops.isEmpty()) {
                    return;
                }

                showProgressDialog();

                // The manager supplies the collection id every fence is filed under; context is
                // the one checked at the top of initViews.
                final JourneyManager journeyManager = JourneyManager.getInstance(context);
                final Context fragmentContext = getContext();

                // distance and duration are copied as primitives, while stops and route name the
                // same lists the draft holds.
                final double distance = draft.distance;
                final long duration = draft.duration;
                final List<JourneyAddress> stops = draft.stops;
                final List<Point> route = draft.route;
                // Every outcome goes through this callback. Its UI part runs through
                // postToActivity: it closes the progress dialog, then either leaves the screen on
                // success or shows the send-error alert.
                final JourneyManager.ResultCallback callback = new JourneyManager.ResultCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        postToActivity(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (success) {
                                    getActivity().onBackPressed();
                                } else {
                                    AppUtils.showAlertSentError(getContext());
                                }
                            }
                        });
                    }
                };

                // Create geo-fences at the stops while the one at the start represents the path.
                if (journeyManager.cachedCollectionId == null) {
                    // Failure is reported without contacting the fleet when no collection id is
                    // cached.
                    callback.onResult(false);
                    return;
                }

                // Ensure we have a proper journey by checking the number of stops and path data.
                if (stops.size() < 2 || route.size() < 2) {
                    // Example: two stops with a one-point route fail here; a valid journey needs
                    // at least two of each.
                    callback.onResult(false);
                    return;
                }

                // Holds the trip fence first, then one fence per stop in list order.
                final ArrayList<GeoFence> fences = new ArrayList<>();

                // The trip geo-fence is named after the current local date and time.
                final long now = System.currentTimeMillis();
                // The flags give a numeric date with the year and the time, formatted in the
                // device locale.
                final String geoFenceName = new StringBuilder("Journey-")
                        .append(DateUtils.formatDateTime(fragmentContext, now, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME))
                        .toString();

                final ArrayList<GeoFenceGeometry.Point> geoFenceRoutePoints = new ArrayList<>();
                // Each route point becomes a fence point with the same latitude and longitude,
                // kept in route order.
                for(Point pathPoint : route) {
                    geoFenceRoutePoints.add(new GeoFenceGeometry.Point(pathPoint.Latitude(), pathPoint.Longitude()));
                }

                final GeoFenceGeometry.Polyline parentGeoFenceRoute = new GeoFenceGeometry.Polyline(geoFenceRoutePoints, 0);
                final GeoFenceGeometry parentGeoFenceGeometry = new GeoFenceGeometry(parentGeoFenceRoute);

                // Kept in a local because every stop fence names it as its parent.
                final UUID parentGeoFenceUuid = UUID.randomUUID();
                // The trip fence has order 0, no parent and no address, and it is the only fence
                // given the journey's distance and duration.
                final GeoFence parentFence = new GeoFence(
                        parentGeoFenceUuid,
                        geoFenceName,
                        GeoFence.Type.trip,
                        0,
                        journeyManager.cachedCollectionId,
                        null,
                        null,
                        distance,
                        duration,
                        parentGeoFenceGeometry);

                fences.add(parentFence);

                // Create the stops as child geo-fences of the parent fence created above.
                ListIterator<JourneyAddress> iterator = stops.listIterator();
                // Used to spot the last stop, while the iterator supplies each stop together with
                // its index.
                final int stopsAmount = stops.size();
                while(iterator.hasNext()) {
                    final int stopIndex = iterator.nextIndex();
                    final JourneyAddress stop = iterator.next();

                    // Determine the type of stop we're at.
                    GeoFence.Type stopType = GeoFence.Type.stop;
                    // Example: with three stops, index 0 becomes start, 1 stays stop and 2 becomes
                    // end; with two stops they are start and end.
                    if (stopIndex == 0) {
                        stopType = GeoFence.Type.start;
                    } else if (stopIndex == stopsAmount - 1) {
                        stopType = GeoFence.Type.end;
                    }

                    // Create a new entry in the geo-fence list for this stop.
                    final LatLng coordinates = stop.getCoordinates();
                    final GeoFenceGeometry.Point stopPoint = new GeoFenceGeometry.Point(coordinates.latitude, coordinates.longitude);
                    // Each stop fence is a circle of radius 50.0 around the stop's coordinates.
                    final GeoFenceGeometry.Circle circleGeo = new GeoFenceGeometry.Circle(stopPoint, 50.0);
                    final GeoFenceGeometry circleGeoFence = new GeoFenceGeometry(circleGeo);

                    // Stop fences get order stopIndex + 1, so with the trip at 0 they run from 1
                    // to the stop count. The name is the primary text when there is one, otherwise
                    // the address, which is also stored as the fence's address.
                    final GeoFence stopGeoFence = new GeoFence(
                            UUID.randomUUID(),
                            stop.getPrimaryText() != null ? stop.getPrimaryText().toString() : stop.getAddress(),
                            stopType,
                            stopIndex + 1,
                            journeyManager.cachedCollectionId,
                            parentGeoFenceUuid,
                            stop.getAddress(),
                            0.0,
                            0,
                            circleGeoFence);

                    // Stop fences follow the trip fence in stop order, and that list goes to
                    // SetGeoFences as built.
                    fences.add(stopGeoFence);
                }

                // Commit the fences created above to the fleet.
                FleetManager.SetGeoFences(fences, new GeoFenceLoadHandler(journeyManager, callback));
            }
        });

        // Hide the search box by default.
        hideSearch(150);
    }

    /**
     * Rebuilds the draft, markers, route request and camera from addresses. Nothing happens until
     * the map is ready; after the reset it stops early when no row has coordinates.
     */
    public final void saveJourney() {
        if (googleMap == null || getContext() == null) {
            return;
        }

        // Clear everything and construct the draft from scratch.
        draft.duration = 0;
        // The draft and map are cleared first, so rows that lost their coordinates leave no stale
        // markers or route behind.
        draft.distance = 0;
        draft.route.clear();
        draft.stops.clear();
        googleMap.clear();

        // Use the journey addresses to populate the map.
        double minLat = 90;
        // The bounds start inverted, with each min at the largest value and each max at the
        // smallest, so the first located row sets all four.
        double maxLat = -90;
        double minLng = 180;
        double maxLng = -180;

        ArrayList<Pair<Double, Double>> routeMarkers = new ArrayList<>();
        // Blank rows have no coordinates and are skipped; this flag notes whether any row was
        // drawn.
        boolean hasSearchedLocations = false;
        final int addrSize = addresses.size();
        for(int i = 0; i < addrSize; ++i) {
            final JourneyAddress address = addresses.get(i);
            if (address.getCoordinates() != null) {
                final double lat = address.getCoordinates().latitude;
                final double lng = address.getCoordinates().longitude;

                routeMarkers.add(new Pair<>(lat, lng));

                minLat = lat < minLat ? lat : minLat;
                minLng = lng < minLng ? lng : minLng;
                maxLat = lat > maxLat ? lat : maxLat;
                maxLng = lng > maxLng ? lng : maxLng;

                // The marker is built from the row's index and the total row count, blank rows
                // included.
                googleMap.addMarker(AppUtils.createAddressMarker(getContext(), new LatLng(lat, lng), i, addrSize));
                hasSearchedLocations = true;
            }
        }

        // With nothing drawn, the camera keeps its place and no route is requested.
        if (!hasSearchedLocations) {
            return;
        }

        // A route needs two points; a single located row gets a marker and a camera fit but no
        // directions request.
        if (routeMarkers.size() > 1) {
            // Increment the local revision ID to keep track of the route.
            final long localRevisionId = ++draft.revision;
            // Slides the save bar into view with the progress bar showing while the directions are
            // fetched.
            setLoading(true);

            // Fetch the updated routing information for the address set e.g. total distance, time, and route.
            FleetManager.GetDirections(routeMarkers, new RouteRequest(AddJourneyFragment.this, localRevisionId) {
                @Override
                public void OnFail(final int errorCode, final String errorMsg) {
                    // A null handler means onDestroy has run, so the failure is dropped instead of
                    // touching released views.
                    if (handler == null)
                        return;
                    // Posting moves the loading reset and the alert onto the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            AppUtils.showAlertSentError(getContext());
                        }
                    });
                }

                @Override
                public void Result(Object result) {
                    // The reply is read as a list of Route and handed to the runnable along with
                    // this request, which holds the revision it was sent for.
                    final ArrayList<Route> points = (ArrayList<Route>) result;
                    if (handler == null)
                        return;

                    handler.post(new RouteResultRunnable(this, points));
                }
            });
        }

        // Calculate the diffs and add padding values.
        double latDiff = maxLat - minLat;
        double lngDiff = maxLng - minLng;
        // Example: rows at latitudes 40.0 and 41.0 and longitudes -75.0 and -74.0 give latPadding
        // 0.5 and lngPadding max(0.2, 0.1) = 0.2. The bounds then run from (39.5, -75.2) to (41.5,
        // -73.8). A single row has zero spread and gets 0.2 on each side.
        double latPadding = Math.max(0.2, latDiff * 0.5);
        double lngPadding = Math.max(0.2, lngDiff * 0.1);

        // Create our bounds to focus the camera on.
        LatLng southwest = new LatLng(minLat - latPadding, minLng - lngPadding);
        LatLng northeast = new LatLng(maxLat + latPadding, maxLng + lngPadding);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northeast);
        builder.include(southwest);

        LatLngBounds newBounds = builder.build();
        // Equal bounds mean the camera is already fitted, so it is not animated again; a user
        // gesture clears currentBounds to force a refit.
        if (newBounds.equals(currentBounds)) {
            return;
        }

        currentBounds = newBounds;

        // Padding is 0 because the margin is already built into the bounds.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(newBounds, 0);
        GoogleMap map = googleMap;
        GoogleMap.CancelableCallback cameraCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Since our recycler view straddles the edge of the screen, scroll the map to make room for it.
                float dp = getResources().getDisplayMetrics().density;
                // Only rows past the first two count, capped at two, with 46 dp per row as in
                // animateListHeight. Example: four rows give size 2; with dp 2 and 16 px of list
                // padding, the offset is 2*2*46 + 16 = 200 px. Two rows or fewer give size 0 and
                // no scroll.
                int size = Math.min(addrSize - 2, 2);

                if (size > 0) {
                    int newPadding = directionsRecycler.getPaddingBottom() + directionsRecycler.getPaddingTop();

                    int offset = (int) (size * dp * 46 + newPadding);
                    GoogleMap currentMap = googleMap;
                    CameraUpdate scrollUpdate;
                        // A negative y scroll of offset pixels, started in onFinish because a new
                        // camera animation cancels any that is running, so the fit completes
                        // first.
                        scrollUpdate = CameraUpdateFactory.scrollBy(0.0F, -offset);
                        Objects.requireNonNull(scrollUpdate, "null reference");
                        currentMap.animateCamera(scrollUpdate);
                }
            }

            @Override
            public void onCancel() {
                // Nothing.
            }
        };
        map.animateCamera(cameraUpdate, cameraCallback);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Clearing the handler makes later directions replies return without posting to released
        // views.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // MapView needs the fragment's lifecycle calls forwarded to it, here and in the other
        // lifecycle overrides.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is cancelled, counts as a denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = true;
            } else {
                hasLocationPermission = false;
            }

            // Applies the new flag to the map; if the map is not ready yet this does nothing, and
            // onMapReady applies it later.
            updateLocationLayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    // Called once the map is ready.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so updateLocationLayer and saveJourney can use the map.
        this.googleMap = googleMap;

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        // Passing null leaves taps on the map without a handler.
        this.googleMap.setOnMapClickListener(null);
        this.googleMap.setTrafficEnabled(false);
        GoogleMap map = this.googleMap;
        // Lets onCameraMoveStarted see gestures and reset the fitted bounds.
        map.setOnCameraMoveStartedListener(this);

        // Update the location layer of the map.
        updateLocationLayer();
    }

    /**
     * Turns the my-location dot and button on or off to match hasLocationPermission; with
     * permission it also fetches the last known location once.
     */
    public final void updateLocationLayer() {
        GoogleMap map = this.googleMap;
        if (map == null) {
            return;
        }

        try {
            if (hasLocationPermission) {
                // setMyLocationEnabled throws SecurityException when permission is missing, which
                // the catch below takes.
                map.setMyLocationEnabled(true);
                UiSettings uiSettings = this.googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);

                // Pull the user's current location.
                Task<Location> locationTask = locationProvider.getLastLocation();

                // Once we have the location move the camera there.
                OnCompleteListener<Location> completeListener = new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A failed task, or a success with no stored location, leaves location
                        // null; searchPlaces then offers no current-location entry and sends
                        // unbiased queries.
                        location = task.isSuccessful() ? task.getResult() : null;
                        if (task.isSuccessful() && location != null) {
                            // Pull the current address that relates to the current location.
                            AppUtils.runWithValidPoint(getActivity(), new Point(location.getLatitude(), location.getLongitude()), new TripEndCallbacks() {
                                @Override
                                public void setEndAddress(String address) {
                                    // currentAddress is set only when the lookup reports an
                                    // address.
                                    currentAddress = address;
                                }

                                @Override
                                public void onCancel() {
                                    // Nothing.
                                }
                            });

                            // Move the camera to the current location.
                            GoogleMap currentMap = googleMap;
                            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                            CameraUpdate zoomUpdate;
                                zoomUpdate = CameraUpdateFactory.newLatLngZoom(position, 11.0f);
                                Objects.requireNonNull(zoomUpdate, "null reference");
                                currentMap.moveCamera(zoomUpdate);
                        } else {
                            if (task.getException() != null) {
                                task.getException().toString();
                            }
                        }
                    }
                };
                Task<Location> taskImpl = locationTask;
                // The listener runs on the main thread, so it can touch the map and fields
                // directly.
                taskImpl.addOnCompleteListener(TaskExecutors.MAIN_THREAD, completeListener);
            } else {
                // Dropping the location also stops searchPlaces from offering the current-location
                // entry.
                location = null;
                map.setMyLocationEnabled(false);
                UiSettings uiSettings = this.googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);
            }
        } catch (SecurityException ex) {
            ex.getMessage();
        }
    }

    /**
     * Sizes the directions list to show up to four rows of 46 dp plus its vertical padding; delay
     * doubles as the animation length, and 0 sets the height at once. Example: dp 2, three rows
     * and 16 px padding give 3*2*46 + 16 = 292 px; six rows are capped at four, giving 384 px.
     */
    public final void animateListHeight(int size, long delay) {
        float dp = getResources().getDisplayMetrics().density;
        int capped = Math.min(size, 4);

        int newPadding = directionsRecycler.getPaddingBottom() + directionsRecycler.getPaddingTop();

        final int newHeight = (int) (capped * dp * 46 + newPadding);
        if (delay > 0) {
            // The animation starts from the height now in the layout params.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(this.directionsRecycler.getLayoutParams().height, newHeight);
            valueAnimator.setDuration(delay);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = directionsRecycler.getLayoutParams();
                    // Writing the params back with setLayoutParams makes the list lay itself out
                    // again at each step.
                    layoutParams.height = value;
                    directionsRecycler.setLayoutParams(layoutParams);
                }
            });

            valueAnimator.start();
        } else {
            ViewGroup.LayoutParams layoutParams = directionsRecycler.getLayoutParams();
            layoutParams.height = newHeight;
            directionsRecycler.setLayoutParams(layoutParams);
        }
    }

    /**
     * Debounces Places autocomplete: each call cancels the waiting search and schedules a new one.
     * An empty query with a known location shows only the current-location entry and sends
     * nothing.
     */
    public final void searchPlaces(final String query) {
        lastQuery = query;

        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }

        SearchResultAdapter adapter = (SearchResultAdapter) searchResultsRecycler.getAdapter();
        if (adapter == null) {
            return;
        }

        List<JourneyAddress> result = new ArrayList<>();
        // An empty query without a location falls through to the else branch and is scheduled like
        // any other text.
        if (query.isEmpty() && location != null) {
            result.add(new JourneyAddress(JourneyAddress.Type.__currentLocation__));
        } else {
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // Only search if the query hasn't changed in the meantime.
                    if (query.equals(lastQuery)) {
                        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                                .setSessionToken(sessionToken)
                                .setQuery(query);

                        // Bias the results towards the current location.
                        Location currentLocation = location;
                        if (currentLocation != null) {
                            double latitude = currentLocation.getLatitude();
                            double longitude = location.getLongitude();
                            // Example: a location at 51.5, -0.1 gives a bias box from (51.3, -0.3)
                            // to (51.7, 0.1), with the origin at the location itself.
                            RectangularBounds bounds = RectangularBounds.newInstance(
                                    new LatLng(latitude - 0.2, longitude - 0.2),
                                    new LatLng(latitude + 0.2, 0.2 + longitude));
                            builder.setOrigin(new LatLng(latitude, longitude));
                            builder.setLocationBias(bounds);
                        }

                        // Both listeners are handed the query this request was sent for.
                        placesClient.findAutocompletePredictions(builder.build())
                                .addOnSuccessListener(new AutocompleteSuccessListener(AddJourneyFragment.this, query))
                                .addOnFailureListener(new AutocompleteFailureListener(AddJourneyFragment.this, query));
                    }

                    // Cleared whether or not the query still matched, since this runnable has now
                    // run.
                    pendingSearch = null;
                }
            };

            // Typing faster than the 100 ms delay keeps replacing the search before it fires.
            handler.postDelayed(pendingSearch, 100);
        }

        // In the debounced case this list is empty, so earlier results are cleared at once.
        adapter.submitList(result);
    }

    /**
     * Closes the search: it forgets the selected row, hides the keyboard, fades the panel over
     * delay ms (or hides it at once for 0) and clears the results.
     */
    public final void hideSearch(long delay) {
        selectedIndex = -1;

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseTtActivity) {
            ((BaseTtActivity) activity).hideKeyboard();
        }

        if (delay > 0) {
            searchLayout.setAlpha(1);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(delay);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    searchLayout.setAlpha(value);

                    // The animator ends exactly on 0, so the panel is set GONE only when the fade
                    // finishes.
                    if (value == 0) {
                        searchLayout.setVisibility(View.GONE);
                    }
                }
            });

            valueAnimator.start();
        } else {
            searchLayout.setAlpha(0);
            searchLayout.setVisibility(View.GONE);
        }

        SearchResultAdapter adapter = (SearchResultAdapter) searchResultsRecycler.getAdapter();
        if (adapter == null) {
            return;
        }

        adapter.submitList(new ArrayList<JourneyAddress>());
    }

    /**
     * Every call hides the distance, duration and save button and shows the progress bar. A
     * translationY of 0 is the shown position and the layout height is the hidden one. The bar
     * slides over one second toward the target, or returns early when already there.
     */
    public final void setLoading(boolean isLoading) {
        distanceView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        float saveLayoutHeight = saveLayout.getLayoutParams().height;

        float value = saveLayout.getTranslationY();

        // Already shown, so another load start adds no slide.
        if (isLoading && value == 0) {
            return;
        }

        // Truncating both values to int lets a fractional translation count as fully hidden.
        if (!isLoading && (int) value == (int) saveLayoutHeight) {
            return;
        }

        // Loading slides from the height down to 0; the other case slides from 0 up to the height.
        ValueAnimator slideAnimator = ValueAnimator
                .ofFloat(isLoading ? saveLayoutHeight : 0, isLoading ? 0 : saveLayoutHeight)
                .setDuration(1000);

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                saveLayout.setTranslationY(value);
            }
        });

        slideAnimator.start();
    }

    /**
     * A camera move that the user starts by hand forgets the fitted bounds, so the next change of
     * the addresses fits the camera around them again.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        // Moves started by animations or the API leave currentBounds alone, so saveJourney's own
        // camera moves do not reset it.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            currentBounds = null;
        }
    }

    /**
     * Listener of the address list: the adapter's click and touch handlers reach the fragment and
     * the drag helper of the list through it.
     */
    public abstract static class JourneyPlannerAddressCallback implements JourneyAddressAdapter.AddressActionListener {
        public final AddJourneyFragment fragment;
        public final ItemTouchHelper touchHelper;

        public JourneyPlannerAddressCallback(AddJourneyFragment fragment, ItemTouchHelper touchHelper) {
            this.fragment = fragment;
            this.touchHelper = touchHelper;
        }
    }

    /**
     * Listener of the search results: a picked result is written into the address list of the
     * fragment.
     */
    public abstract static class JourneyPlannerSearchCallback implements SearchResultAdapter.SearchResultListener {
        public final AddJourneyFragment fragment;
        public final JourneyAddressAdapter addressAdapter;

        public JourneyPlannerSearchCallback(AddJourneyFragment fragment, JourneyAddressAdapter addressAdapter) {
            this.fragment = fragment;
            this.addressAdapter = addressAdapter;
        }
    }

    /**
     * Handler of one directions request. requestKey is the draft revision it was sent for, so a
     * result for an older revision is dropped.
     */
    public abstract static class RouteRequest implements QueryHandler {
        public final AddJourneyFragment fragment;
        public final long requestKey;

        public RouteRequest(AddJourneyFragment fragment, long requestKey) {
            this.fragment = fragment;
            this.requestKey = requestKey;
        }
    }

    /**
     * Plan of the current journey: totals, route points and ordered stops, reset by saveJourney
     * and read by the save button.
     */
    public static class JourneyDraft {
        public long duration;
        public double distance;
        /**
         * volatile so a read on another thread sees the latest increment made in saveJourney.
         */
        public volatile long revision = 0;
        public List<Point> route = new ArrayList<>();
        public List<JourneyAddress> stops = new ArrayList<>();
    }

    /**
     * Item animator that resizes the directions list as rows come and go. The height grows when an
     * add starts, so the new row has room, and shrinks after a removal ends, so the removed row
     * can finish animating first.
     */
    public class JourneyItemAnimator extends DefaultItemAnimator {
        @Override
        public void onAddFinished(RecyclerView.ViewHolder viewHolder) {
            super.onAddFinished(viewHolder);
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder viewHolder) {
            super.onAddStarting(viewHolder);
            animateListHeight(addresses.size(), 200);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder viewHolder) {
            super.onRemoveFinished(viewHolder);
            animateListHeight(addresses.size(), 200);
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder viewHolder) {
            super.onRemoveStarting(viewHolder);
        }
    }
}
