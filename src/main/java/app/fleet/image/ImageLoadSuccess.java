package app.fleet.image;

import android.graphics.Bitmap;

import app.image.ScreenImageRequest;

/**
 * Hands a found bitmap to the request's callback.
 */
public class ImageLoadSuccess implements Runnable {
    public final ScreenImageRequest loader;
    public final Bitmap bitmap;

    public ImageLoadSuccess(ScreenImageRequest loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.callback.onImageLoaded(bitmap);
    }
}
