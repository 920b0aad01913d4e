/*
 * Shows a list of trip cards with swipe-to-refresh, an optional score header and a button that
 * starts a manual trip. A trip id argument limits the list to that trip, disables refresh and
 * keeps both the header and the button away. Trips arrive through callbacks, a TripService
 * listener and a local broadcast, and every change to the views is posted through postToActivity.
 * ReloadRunnable calls showLoadingState, and applyTripList routes results to the list or
 * empty-state runnables. The TripService listener and the broadcast receiver registered in
 * initViews are both removed in onDestroy.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Drive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.aaafoundation.fleet.R;

import app.core.AppConfig;
import app.core.BackgroundExecutor;
import app.core.ThreadChecks;
import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.TripService;
import app.service.ManualDriveSync;
import app.ui2.ScoreView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// lists trips; a trip id argument limits the list to that trip
public class TripsFragment extends BaseFragment {

    public static final int INITIAL_INDEX = 0;

    /**
     * True only for the unfiltered list when ThreadChecks allows monitoring for the current device
     * state. displayTrips and showEmptyState show the start button only when it is set.
     */
    public boolean canStartMonitoring = false;

    public Button startButton;
    public ScoreView mivarenHeader;
    public SwipeRefreshLayout swipeRefresh;
    public ListView tripList;
    public LinearLayout emptyView;
    public TripCardAdapter adapter;

    /**
     * Kept so that onDestroy can remove this exact instance from TripService's listener map by its
     * id. While non-null, it also stops initViews from registering a second listener when the
     * views are rebuilt.
     */
    public TripService.TripLookup tripListener;

    /**
     * View changes are posted to the activity instead of done here. A non-empty list goes to
     * SetItemsRunnable; an empty one goes to TripsEmptyStateRunnable.
     */
    public static void applyTripList(TripsFragment frag, ArrayList<BWTrip> trips)
    {
        // The trips list must not be null, because size() is called on it directly.
        if (trips.size() > 0) {
            frag.postToActivity(new SetItemsRunnable(frag, trips));
        } else {
            frag.postToActivity(new TripsEmptyStateRunnable(frag));
        }
    }

    @Override
    public void initViews(ServiceFactory _factory, View rootView) {
        com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
        Context context = getContext();
        final Context ctx = context;

        ThemeManager theme = getThemeManager();
        Bundle args = getArguments();
        String tripId = null;
        if (args != null) {
            // Missing arguments or keys leave tripId null and eventId -1, which selects the
            // unfiltered list.
            tripId = args.getString("KEY_TRIP_ID", null);
        }

        long eventId = -1;
        if (args != null) {
            eventId = args.getLong("KEY_EVENT_ID", -1);
        }
        final boolean filterById = tripId != null;
        final String tripIdFilter = tripId;
        final TripService tripService = getTripsManager();

        // Registration happens only once per fragment instance, even if initViews runs again for a
        // new view.
        if (tripListener == null) {
            TripService.TripLookup lookup = new TripService.TripLookup() {

                @Override
                public void onTripUpdated(BWTrip bwTrip) {
                    // With a filter, only updates whose id string matches the filter are applied.
                    // Removals below are never filtered.
                    if (tripIdFilter == null || tripIdFilter.equals(bwTrip.getId().toString())) {
                        postToActivity(new TripListRefresher(TripsFragment.this, bwTrip));
                    }
                }

                @Override
                public void onTripRemoved(UUID tripID) {
                    postToActivity(new TripRemovalTask(TripsFragment.this, tripID));
                }
            };

            tripListener = lookup;
            // The map is changed while holding the TripService monitor, the same lock onDestroy
            // takes to remove the entry. A null map skips registration.
            synchronized (tripService) {
                if (lookup != null) {
                    HashMap<UUID, TripService.TripLookup> lookups = tripService.listeners;
                    if (lookups != null) {
                        lookups.put(lookup.id, lookup);
                    }
                }
            }
        }

        // A filtered list never allows monitoring, whatever the device state.
        this.canStartMonitoring = !filterById && ThreadChecks.isMonitoringAllowed(ThreadChecks.getDeviceState(context));
        this.startButton = rootView.findViewById(R.id.start_monitoring_button);

        if (this.canStartMonitoring) {
            theme.styleButton(startButton);
            startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UUID activityId = ActivityManager.StartManualTrip();
                    ArrayList<Drive> drives = ActivityManager.ActiveManualDrives();
                    activityId.toString();
                    if (drives != null)
                        drives.size();

                    // The confirmation toast is posted to the activity after the manual trip has
                    // been started.
                    postToActivity(new Runnable() {
                        @Override
                        public void run() {
                            CharSequence text = getResources().getString(R.string.successfully_start_drive);
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(getActivity(), text, duration);
                            toast.show();
                        }
                    });

                }
            });
        }


        tripList = rootView.findViewById(R.id.list_view_trips);
        tripList.setItemsCanFocus(false);

        // The adapter starts empty and is filled later through displayTrips. filterById is passed
        // for two separate constructor flags, and eventId stays -1 unless the argument was given.
        this.adapter = new TripCardAdapter((BaseTtActivity) getActivity(), new ArrayList<BWTrip>(), tripList, filterById, filterById, eventId);
        tripList.setAdapter(adapter);

        // The score header is added only to the unfiltered list, and only when teams are enabled,
        // the organization service is ready and the score type is SCORE_MIVAREN.
        if (!filterById && getTeamManager().canShowScores(ctx) && getIdentityManager().hasOrganizations() && AppConfig.getScoreType(ctx) == AppConfig.ScoreType.SCORE_MIVAREN) {
            // instantiate score view on the fly
            mivarenHeader = new ScoreView(ctx);
            // The header becomes a row of the list before any items arrive. It loads its report
            // now and again on each swipe refresh.
            tripList.addHeaderView(mivarenHeader);
            mivarenHeader.loadReport();
        }

        swipeRefresh = rootView.findViewById(R.id.refresh_trips_swipe);
        swipeRefresh.setColorSchemeResources(R.color.accent1);
        // The refresh listener is attached even for a filtered list, but a filtered list cannot
        // trigger it because the layout is disabled right after.
        swipeRefresh.setOnRefreshListener(new RefreshListener(this, tripService, tripId));
        swipeRefresh.setEnabled(!filterById);

        emptyView = rootView.findViewById(R.id.linear_layout_no_trip);

        Typeface regTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        ImageView noTripImage = rootView.findViewById(R.id.image_view_no_trip);
        noTripImage.setImageDrawable(theme.logoDrawable);

        TextView noTripText = rootView.findViewById(R.id.text_view_no_trip);
        noTripText.setTypeface(regTypeface);
        noTripText.setText(getResources().getString(R.string.no_new_trips));

        // The first load starts only after every view touched by showLoadingState, displayTrips
        // and showEmptyState has been assigned above.
        loadTrips(tripId);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvolia.broadcast.TRIP_UPDATE");
        FragmentActivity act = getActivity();
        // The receiver is registered only when an activity exists. onDestroy unregisters the same
        // receiver object under the same condition.
        if (act != null) {
            LocalBroadcastManager.getInstance(act).registerReceiver(tripUpdateReceiver, filter);
        }
    }

    /**
     * The loading state is posted before the request starts, so it is queued ahead of any result
     * the callback posts. A null tripId loads the full list on BackgroundExecutor, with 30 passed
     * to ManualDriveSync.
     */
    public final void loadTrips(String tripId) {
        final TripsFragment fragment = this;
        this.postToActivity(new ReloadRunnable(this));
        // A trip id fetches only that trip through TripService.fetchTrip. Otherwise
        // ManualDriveSync runs on the executor. Both callbacks hand their results to
        // applyTripList.
        if (tripId != null) {
            TripService tripService = getTripsManager();
            TripService.TripListCallback callback = new TripService.TripListCallback() {
                @Override
                public void onTrips(ArrayList<BWTrip> trips) {
                    TripsFragment.applyTripList(fragment, trips);
                }
            };

            tripService.fetchTrip(tripId, callback);
        } else {
            TripService tripService = getTripsManager();
            TripService.TripListCallback callback = new TripService.TripListCallback() {
                @Override
                public void onTrips(ArrayList<BWTrip> trips) {
                    TripsFragment.applyTripList(fragment, trips);
                }
            };

            BackgroundExecutor.execute(new ManualDriveSync(tripService, 30, callback));
        }
    }

    /**
     * Stops the refresh spinner and swaps the list for the empty view. The start button reappears
     * only when monitoring can be started.
     */
    public final void showEmptyState() {
        swipeRefresh.setRefreshing(false);
        emptyView.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.GONE);
        if (this.canStartMonitoring) {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner and the list while hiding the empty view and the start button, until
     * displayTrips or showEmptyState replaces this state.
     */
    public final void showLoadingState() {
        swipeRefresh.setRefreshing(true);
        emptyView.setVisibility(View.GONE);
        tripList.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
    }


    public BroadcastReceiver tripUpdateReceiver = new BroadcastReceiver() {
        // refreshes a trip when a trip update broadcast arrives
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, a null action, another action, or a missing or empty TRIP_UPDATE_ID
            // is ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("com.talvolia.broadcast.TRIP_UPDATE")) {
                String id = intent.getStringExtra("TRIP_UPDATE_ID");
                if (id != null && !id.isEmpty()) {
                    // The fetched trip goes to TripsLoadedListener instead of loadTrips, so no
                    // loading state is posted for a single-trip update.
                    TripsFragment.this.getTripsManager().fetchTrip(id, new TripsLoadedListener(TripsFragment.this));
                }
            }
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Both registrations made in initViews are undone before super.onDestroy, each under the
        // same condition used when it was added.
        FragmentActivity act = getActivity();
        if (act != null) {
            LocalBroadcastManager.getInstance(act).unregisterReceiver(tripUpdateReceiver);
        }
        if (tripListener != null) {
            TripService tripService = getTripsManager();
            TripService.TripLookup lookup = tripListener;
            // The same TripService lock used for registration guards the removal.
            synchronized (tripService) {
                if (lookup != null) {
                    HashMap<UUID, TripService.TripLookup> lookups = tripService.listeners;
                    if (lookups != null) {
                        lookups.remove(lookup.id);
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trips;
    }

    public final void displayTrips(ArrayList<BWTrip> trips) {
        // null keeps the current items
        if (trips != null) {
            // The items are replaced as a whole and then sorted with BWTrip.COMPARATOR_REVERSED,
            // so the order does not depend on the order of the incoming list.
            this.adapter.clear();
            this.adapter.addAll(trips);
            this.adapter.sort(BWTrip.COMPARATOR_REVERSED);
        }

        TripCardAdapter tripAdapter = this.adapter;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
        // The map is requested only while the adapter has none and the child map fragment exists.
        // MapSizeWaiter receives it asynchronously.
        if (tripAdapter.mMap == null && mapFragment != null) {
            mapFragment.getMapAsync(new MapSizeWaiter(tripAdapter, mapFragment));
        }

        // Shows the list and hides the empty view, reversing showEmptyState whether or not new
        // items were supplied.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (this.canStartMonitoring) {
            startButton.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.startButton.getLayoutParams();
            ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) this.swipeRefresh.getLayoutParams();
            // keep the end of the list clear of the start button
            int padding = lp.height + lp.bottomMargin + lp.topMargin + clp.bottomMargin;
            // For example, a button height of 48, top and bottom margins of 8 and 16, and a
            // refresh-layout bottom margin of 0 give 48 + 16 + 8 + 0 = 72 pixels. Turning off
            // clipToPadding lets rows scroll through that padding instead of being cut off at it.
            this.swipeRefresh.setPadding(0, 0, 0, padding);
            this.swipeRefresh.setClipToPadding(false);
        }
    }

}
