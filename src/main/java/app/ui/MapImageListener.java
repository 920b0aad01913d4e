/*
 * Holds the owning TripCardAdapter as a MapOverlayFragment touch-intercept listener and adds no
 * behavior of its own.
 */
package app.ui;

public class MapImageListener implements MapOverlayFragment.TouchInterceptListener {
    public final TripCardAdapter owner;

    public MapImageListener(TripCardAdapter owner) {
        this.owner = owner;
    }
}
