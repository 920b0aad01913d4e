/*
 * Puts the fragment into its loading state. loadTrips posts it before each request.
 */
package app.ui;

public class ReloadRunnable implements Runnable {

    public final TripsFragment fragment;

    public ReloadRunnable(TripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showLoadingState();
    }
}
