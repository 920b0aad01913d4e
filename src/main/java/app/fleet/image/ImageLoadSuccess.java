package app.fleet.image;

import android.graphics.Bitmap;

import app.image.ImageLoader2;

/**
 * Hands a found bitmap to the request's callback.
 */
public class ImageLoadSuccess implements Runnable {
    public final ImageLoader2 loader;
    public final Bitmap bitmap;

    public ImageLoadSuccess(ImageLoader2 loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.callback.onImageLoaded(bitmap);
    }
}
