package app.ui;

/**
 * Task that switches the trips fragment to its empty state.
 */
public class ReloadRunnable2 implements Runnable {
    public final TripsFragment target;

    public ReloadRunnable2(TripsFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showEmptyState();
    }
}
