/*
 * Handles a swipe refresh. It reloads the score header when one exists, then asks ActivityManager
 * for drives from time zero to now, passing 30 and a TripsFetchHandler. The handler reports to a
 * RefreshCallback, which reloads the list.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivaren.context.ActivityManager;

import java.util.Date;

import app.service.TripService;
import app.service.TripsFetchHandler;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final TripsFragment fragment;
    public final TripService tripService;
    public final String tripId;

    public RefreshListener(TripsFragment fragment, TripService tripService, String tripId) {
        super();
        this.fragment = fragment;
        this.tripService = tripService;
        this.tripId = tripId;
    }

    @Override
    public void onRefresh() {
        // The header is null whenever TripsFragment did not add it, for example for a filtered
        // list.
        if (this.fragment.mivarenHeader != null) {
            // let's update the score header
            this.fragment.mivarenHeader.loadReport();
        }

        // fetch the drives from the epoch until now
        RefreshCallback callback = new RefreshCallback(this);
        ActivityManager.GetDrives(new Date(0L), new Date(), 30, new TripsFetchHandler(tripService, callback));
    }
}
