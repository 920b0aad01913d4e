/*
 * Receives the image cache lookup result for one map request started by MapActivity.loadTile. A
 * found bitmap goes to the request's callback, while an error queues the request so that
 * MapActivity draws it. Both paths run through runIfAlive.
 */
package app.fleet.ui;

import android.graphics.Bitmap;

import app.image.ImageLoadCallback;
import app.map.request.MapRequest;

public class TileLoadListener implements ImageLoadCallback {
    public final MapActivity activity;
    public final MapRequest request;

    public TileLoadListener(MapActivity activity, MapRequest request) {
        this.activity = activity;
        this.request = request;
    }


    @Override
    public void onImageLoaded(Bitmap bitmap) {
        final String url = request.key;

        activity.runIfAlive(new BitmapDeliverRunnable(this, bitmap));
    }

    @Override
    public void onImageError(String error) {
        final String url = request.key;

        activity.runIfAlive(new CacheTileRunnable(this));
    }
}
