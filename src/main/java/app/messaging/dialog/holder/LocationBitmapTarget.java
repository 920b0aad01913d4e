/*
 * Receives a bitmap for a location message holder and shows it in the holder's image view, using
 * the holder's placeholder drawable when the bitmap is null.
 */
package app.messaging.dialog.holder;

import android.graphics.Bitmap;

import app.map.request.BitmapCallback;

import com.talvolia.messaging.ui.viewHolder.MessageLocationViewHolder;

public class LocationBitmapTarget implements BitmapCallback {

    public final MessageLocationViewHolder holder;

    public LocationBitmapTarget(MessageLocationViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null)
            holder.imageView.setImageBitmap(bitmap);
        else
            holder.imageView.setImageDrawable(holder.placeholderDrawable);
    }
}
