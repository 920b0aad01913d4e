/*
 * Receives the bitmap produced for a map request once it is ready.
 */
package app.map.request;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
