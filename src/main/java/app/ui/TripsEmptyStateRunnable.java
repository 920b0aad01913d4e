/*
 * Tells TripsFragment to show its empty state when run, so the change can be posted to run later.
 */
package app.ui;

public class TripsEmptyStateRunnable implements Runnable {
    public final TripsFragment target;

    public TripsEmptyStateRunnable(TripsFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showEmptyState();
    }
}
