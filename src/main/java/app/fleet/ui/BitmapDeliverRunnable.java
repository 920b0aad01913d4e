/*
 * Passes a bitmap found for one map request to that request's callback; TileLoadListener gives it
 * to runIfAlive to run.
 */
package app.fleet.ui;

import android.graphics.Bitmap;

public class BitmapDeliverRunnable implements Runnable {
    public final TileLoadListener listener;
    public final Bitmap bitmap;

    public BitmapDeliverRunnable(TileLoadListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        listener.request.callback.onBitmapReady(bitmap);
    }
}
