package app.image;

import android.graphics.Bitmap;

import app.core.BackgroundExecutor;

/**
 * Loads the url of an ImageRequest from its cache, or downloads and caches it, and reports the
 * result.
 */
public class ImageTask implements BackgroundExecutor.BackgroundTask {
    public final ImageRequest request;
    public final String url;

    public ImageTask(ImageRequest request, String url) {
        this.request = request;
        this.url = url;
    }

    @Override
    public void run() {
        Bitmap bitmap = request.cache.fetch(url, request.resources);
        if (bitmap != null) {
            request.callback.onImageLoaded(bitmap);
        } else {
            request.callback.onImageError("Unable to fetch image: " + url);
        }
    }
}
