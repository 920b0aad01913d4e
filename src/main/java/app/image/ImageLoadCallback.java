package app.image;

import android.graphics.Bitmap;

/**
 * Result of one image lookup: the bitmap when it is found, or the reason it is not.
 */
public interface ImageLoadCallback {
    void onImageLoaded(Bitmap bitmap);

    void onImageError(String error);
}
