/*
 * Stand-in for the chatkit library (com.stfalcon.chatkit), which no registry serves. Own code
 * written from the app's calls.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image url into a view; the app supplies it. */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
