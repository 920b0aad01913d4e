package app.image;

import app.fleet.ui.BaseTtActivity;

/**
 * One image request made from a screen: the cache to look in, the callback for the result and the
 * activity whose UI thread receives it.
 */
public class ScreenImageRequest {
    public final ImageLoader cache;
    public final ImageLoadCallback callback;
    public final BaseTtActivity activity;

    public ScreenImageRequest(ImageLoader cache, ImageLoadCallback callback, BaseTtActivity activity) {
        this.cache = cache;
        this.callback = callback;
        this.activity = activity;
    }

    /** Reports a failed lookup to the request's callback. */
    public static class ImageLoadError implements Runnable {
        public final ScreenImageRequest loader;
        public final String error;

        public ImageLoadError(ScreenImageRequest loader, String error) {
            this.loader = loader;
            this.error = error;
        }

        @Override
        public void run() {
            loader.callback.onImageError(error);
        }
    }
}
