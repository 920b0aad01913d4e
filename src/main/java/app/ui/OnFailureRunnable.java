/*
 * Posted by RefreshCallback when the fetch fails. It reloads trips for the refresh listener's trip
 * id through TripsFragment.loadTrips.
 */
package app.ui;

public class OnFailureRunnable implements Runnable {

    public final RefreshCallback callback;

    public OnFailureRunnable(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RefreshListener listener = callback.refreshListener;
        TripsFragment tripsFrag = listener.fragment;
        tripsFrag.loadTrips(listener.tripId);
    }
}
