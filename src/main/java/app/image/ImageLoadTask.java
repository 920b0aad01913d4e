package app.image;

import android.graphics.Bitmap;

import app.core.BackgroundExecutor;
import app.fleet.image.ImageLoadSuccess;

/**
 * Looks the key up (downloading an http(s) key that is not cached) off the UI thread and hands the
 * result to the request's activity.
 */
public class ImageLoadTask implements BackgroundExecutor.BackgroundTask {
    public final ScreenImageRequest loader;
    public final String key;

    public ImageLoadTask(ScreenImageRequest loader, String key) {
        this.loader = loader;
        this.key = key;
    }

    @Override
    public void run() {
        if (loader.activity == null) {
            return;
        }
        Bitmap bitmap = loader.cache.fetch(key, loader.activity.getResources());
        if (bitmap != null) {
            loader.activity.runIfAlive(new ImageLoadSuccess(loader, bitmap));
        } else {
            loader.activity.runIfAlive(new ScreenImageRequest.ImageLoadError(loader, "Unable to fetch image: " + key));
        }
    }
}
