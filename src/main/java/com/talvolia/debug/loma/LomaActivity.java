/*
 * Shows a debug list of stored locations. It queries the location manager for a time window,
 * merges the results into the shared locations list keyed by timestamp, and redraws a map plus one
 * detail row per entry with the distance from the previous entry. The list is created in onCreate
 * and set to null in onDestroy, and query results that arrive after that are dropped. Live updates
 * come through locationListener, which is registered in onResume and unregistered in onPause, and
 * each resume of the fragments reloads the newest entries. A trailing load-more row pages in
 * entries older than the last listed one.
 */
package com.talvolia.debug.loma;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.common.util.log.AppLog;
import app.core.FragmentListener;
import app.loma.LocationList;
import app.loma.LocationListParcel;
import app.loma.LocationParcel;
import app.loma.LocationSelectListener;
import app.loma.LomaDetailFragment;
import app.loma.LomaMapFragment;
import app.loma.RefreshRunnable;
import app.loma.TimeComparator;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.RowButtonFragment;

import com.mivaren.context.Diag;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LocationManager;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.aaafoundation.fleet.R;

public class LomaActivity extends BaseTtActivity implements LocationSelectListener, FragmentListener {

    private static final String TAG = "TLLomaActivity";
	/**
	 * Marker type with no methods; it only lets RefreshListener be typed as a load callback.
	 */
	public interface LoadCallback {}

	/**
	 * The callback of the recent-locations query: once its result is shown, owner.refresh() ends
	 * the progress that queryRecentLocations started.
	 */
	public class RefreshListener implements LoadCallback {
		/**
		 * Captures the enclosing activity so the callback can still reach it from inside the
		 * query's result handler.
		 */
		public final LomaActivity owner = LomaActivity.this;
	}

    /**
     * Shared by the query handlers, the live listener and the view rebuild. It is null only after
     * onDestroy, and the query result handler checks for that before touching it.
     */
    public LocationList locations;
    /**
     * Entry the map marker is placed on; when it is null, the first list entry is used instead.
     */
    public Location selectedLocation;
    public static final int startIndex = 0;
    /**
     * Recreated on every refreshLocationViews, so onFragmentSelected must compare against the
     * current instance by identity.
     */
    public RowButtonFragment loadMoreFragment;

    /**
     * Active only between onResume and onPause; each update is merged into the list and then the
     * whole view is rebuilt.
     */
    public LocationListener locationListener = new LocationListener() {

        @Override
        public void OnLocationUpdated(final Location location) {
            location.toString();
            upsertLocation(LomaActivity.this, location, true);
            refreshLocationViews();
        }

		@Override
		public void RegisterSucceeded() {}

		@Override
		public void RegisterFailed(int code) {}
    };

    @Override
    public void refreshViews() {
        // Leaves the screen through the back action and then applies the left-in, right-out slide
        // animation.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        // Only sets up the header; the list content is built later by refreshLocationViews once
        // data arrives.
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton("LoMa", true));
    }

    @Override
    public void loadData() {
    }

    /**
     * Ends the progress shown while the recent locations load.
     */
    public final void refresh() {
        dismissProgress();
    }

    /**
     * Merges one location by exact timestamp match. A match is replaced in place without
     * re-sorting; otherwise the entry is appended and, if sort is set, the list is re-sorted with
     * TimeComparator. For example, with entries at ts 100 and 200, an incoming ts 200 overwrites
     * index 1, while ts 150 is appended and then sorted into place. Each call scans the whole
     * list, and queryLocations calls it once per result.
     */
    public static void upsertLocation(LomaActivity activity, Location location, boolean sort) {
        int idx = -1;
        for (int i = 0; i < activity.locations.size(); i++) {
            if (activity.locations.get(i).ts == location.ts) {
                idx = i;
                break;
            }
        }
        if (idx >= 0) {
            activity.locations.set(idx, location);
        } else {
            activity.locations.add(location);
            if (sort) {
                Collections.sort(activity.locations, TimeComparator.timeComparator);
            }
        }
    }

	/**
	 * Fetches up to 10 entries between time 0 and now and replaces the list. It shows progress
	 * first, and the RefreshListener passed here ends that progress once the result or the failure
	 * is handled.
	 */
	public final void queryRecentLocations() {
        Calendar calendar = Calendar.getInstance();
        showProgress();
        queryLocations(
                0,
                calendar.getTimeInMillis(),
                10,
                true,
                new RefreshListener()
        );
    }

    /**
     * The Date objects are built only for logging. On success, clear decides whether the result
     * replaces the list or is merged into it. On failure the list is left as it is, the views are
     * still rebuilt and an alert shows the message. In both paths a non-null callback is wrapped
     * in a RefreshRunnable and run through runIfAlive.
     */
    public final void queryLocations(long start, long end, int limit, final boolean clear, final RefreshListener callback) {
        final Date fromDate = new Date(start);
        final Date toDate = new Date(end);
        Diag.d(TAG, AppLog.newBuilder("Query locations from ").append(fromDate.toString()).append(" to ")
                .append(toDate.toString()).toString());
        LocationManager.QueryLocations(start, end, limit, new QueryHandler() {
            @Override
            public void Result(Object object) {
                ArrayList<Location> locations = (ArrayList<Location>) object;
                Diag.d(TAG, AppLog.newBuilder("Got ").append(locations.size()).append(" locations").toString());
                // onDestroy sets this to null, so a result that comes back after the activity is
                // destroyed is dropped here.
                if (LomaActivity.this.locations == null) {
                    return;
                }
                if (clear) {
                    LomaActivity.this.locations.clear();
                }
                for (Location loc : locations) {
                    upsertLocation(LomaActivity.this, loc, true);
                }
                refreshLocationViews();
                if (callback != null) {
                    runIfAlive(new RefreshRunnable(callback));
                }
            }
            @Override
            public void OnFail(int code, final String message) {
                final String failureMessage = AppLog.newBuilder("Failed to query locations from ")
                    .append(fromDate.toString()).append(" to ").append(toDate.toString())
                    .append(" : ").append(code).toString();
                Diag.e(TAG, failureMessage);
                refreshLocationViews();
                if (callback != null) {
                    runIfAlive(new RefreshRunnable(callback));
                }
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(LomaActivity.this);
                        dialog.setMessage(failureMessage);
                        dialog.setPositiveButton("OK", null);
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds everything from scratch inside runIfAlive. It clears the scroll and middle areas;
     * for a non-empty list it then rebuilds the header, a map fragment holding the whole list and
     * the marker, and a detail fragment plus a divider for every entry. The load-more row is
     * appended even when the list is empty, so a first query can still be triggered.
     */
    public final void refreshLocationViews() {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                scrollLayout.removeAllViews();
                middleLayout.removeAllViews();
                if (!LomaActivity.this.locations.isEmpty()) {
                    final LocationList rawData = locations;
                    Location markerLocation = selectedLocation != null ? selectedLocation
                            : locations.get(0);  // default position
                    String header = "LoMa";
                    topLayout.removeAllViews();
                    LomaActivity.this.addToHeader(HeaderFragment.newInstanceWithBackButton(header, true));
                    final LomaMapFragment mapFragment = new LomaMapFragment();
                    final Bundle bundle = new Bundle();
                    // The map receives the full list, with geofence display turned off.
                    bundle.putParcelable("keyLomaList", new LocationListParcel(rawData));
                    bundle.putParcelable("keyMarkerLocation", new LocationParcel(markerLocation));
                    bundle.putBoolean("keyIsShowGeoFences", false);
                    mapFragment.setArguments(bundle);
                    LomaActivity.this.addToHeader(mapFragment);
                    Location prevLocation = null;
                    for (int i = 0; i < rawData.size(); i++) {
                        Location location = rawData.get(i);

                        // Distance to the previous entry in list order; it stays 0 for the first
                        // entry and whenever either entry is null.
                        double dist = 0;
                        if (null != location && null != prevLocation) {
                            // haversine distance between points, in meters
                            double degToRad = 0.017453292519944444;
                            double lat2 = location.lat;
                            double lng2 = location.lng;
                            double lat1 = prevLocation.lat;
                            double lng1 = prevLocation.lng;
                            double latRad2 = lat2 * degToRad;
                            double latRad1 = lat1 * degToRad;
                            double halfLatDistance = (latRad1 - latRad2) / 2.0;
                            double halfLonDistance = (lng1 * degToRad - lng2 * degToRad) / 2.0;
                            // a is the haversine term. For points one degree of latitude apart on
                            // the same meridian it is about 7.615e-5, and the line below turns
                            // that into roughly 111,195 m.
                            double a = Math.cos(latRad1)
                                    * (Math.cos(latRad2) * (Math.sin(halfLonDistance) * Math.sin(halfLonDistance)))
                                    + Math.sin(halfLatDistance) * Math.sin(halfLatDistance);
                            // Rounding can push a slightly above 1, which would make sqrt(1 - a)
                            // NaN; such pairs keep a distance of 0.
                            if (!(a > 1.0)) {
                                // earth diameter in meters
                                dist = 1.2742E07 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
                            }
                        }

                        Fragment fragment = new LomaDetailFragment();
                        // Sized for the three arguments below; keyLocationId is 1-based, so the
                        // first entry gets 1.
                        Bundle argvnts = new Bundle(3);
                        LocationParcel locParcel = new LocationParcel(location);
                        argvnts.putParcelable("keyLocationEvent", locParcel);
                        argvnts.putDouble("keyDist", dist);
                        argvnts.putInt("keyLocationId", i + 1);
                        fragment.setArguments(argvnts);
                        commitFragment(scrollLayout.getId(), fragment, null);
                        commitFragment(scrollLayout.getId(),
                                new DividerFragment(), null);
                        prevLocation = location;
                    }
                }
                // A fresh fragment replaces the one whose button onFragmentSelected disabled, so
                // every rebuild brings a new load-more row.
                loadMoreFragment = new RowButtonFragment();
                Bundle bundle = new Bundle();
                bundle.putString("keyButtonText", "Load more");
                loadMoreFragment.setArguments(bundle);
                addToScroll(loadMoreFragment);
            }
        });
    }

    @Override
    public void onLocationSelected(Location location) {
        // The chosen entry becomes the map marker on the rebuild that follows.
        selectedLocation = location;
        refreshLocationViews();
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // Only the current load-more row reacts; instances from earlier rebuilds no longer match.
        if (fragment == loadMoreFragment) {
            Button button = loadMoreFragment.rowButton;
            if (button != null) {
                button.setText("Loading...");
            }
            button = loadMoreFragment.rowButton;
            if (button != null) {
                button.setEnabled(false);
            }
            // With nothing listed, this falls back to the full recent query, which shows progress
            // and clears the list.
            if (locations.size() == 0) {
                queryRecentLocations();
            } else {
                Location loc = locations.get(locations.size()-1);
                Calendar calendar = Calendar.getInstance();
                // Ends the window one millisecond before the last entry's timestamp, so the page
                // holds up to 10 entries older than it. Those entries are merged without clearing
                // and with no progress callback.
                calendar.setTimeInMillis(loc.ts - 1);
                queryLocations(0, calendar.getTimeInMillis(), 10, false, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here before any callback reads it; onResume and onResumeFragments both come
        // after onCreate.
        locations = new LocationList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the list is what makes late query results return early.
        locations.clear();
        locations = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Keeps only the first 10 entries and redraws; for example, a list of 25 drops indices 10
        // to 24. Lists of 10 or fewer are left alone.
        if (locations.size() > 10) {
            // drop part of the list
            locations.subList(10, locations.size()).clear();
            refreshLocationViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.newBuilder("Registering listener ").append(locationListener).toString();
        // Paired with the unregister in onPause, so live updates reach the list only while the
        // screen is in the foreground.
        LocationManager.RegisterLocationListener(locationListener);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, so returning to the screen reloads the newest 10 entries and drops
        // anything paged in earlier.
        queryRecentLocations();
    }

    @Override
    public void onPause() {
        AppLog.newBuilder("Unregistering listener ").append(locationListener).toString();
        LocationManager.UnregisterLocationListener(locationListener);
        super.onPause();
    }
}
