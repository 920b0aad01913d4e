/*
 * Queues a map request whose image cache lookup failed, so that MapActivity draws it, and then
 * starts the draw chain.
 */
package app.fleet.ui;

import app.map.request.MapRequest;

public class CacheTileRunnable implements Runnable {
    public final TileLoadListener listener;

    public CacheTileRunnable(TileLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final MapActivity activity = listener.activity;

        final MapRequest request = listener.request;

        String requestKey = request.key;

        // New requests go to the head, so the tail holds the oldest. When all 10 slots are taken,
        // the oldest is removed and told it gets no bitmap.
        if (activity.pendingTiles.remainingCapacity() == 0) {
            //queue full: drop the oldest request
            MapRequest removeRequest = activity.pendingTiles.pollLast();
            if (removeRequest != null) {
                removeRequest.callback.onBitmapReady(null);
            }
        }
        activity.pendingTiles.offerFirst(request);
        activity.startDrawing();
    }
}
