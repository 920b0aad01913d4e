package app.image;

import android.content.res.Resources;

/**
 * An image request made outside any screen: the result goes to the callback on the loading thread.
 */
public class ImageRequest {
    public final Resources resources;
    public final ImageLoader cache;
    public final ImageLoadCallback callback;

    public ImageRequest(Resources resources, ImageLoader cache, ImageLoadCallback callback) {
        this.resources = resources;
        this.cache = cache;
        this.callback = callback;
    }
}
