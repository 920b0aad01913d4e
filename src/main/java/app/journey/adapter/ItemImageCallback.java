/*
 * Delivers an asynchronously loaded bitmap to a journey list row, but only if that row still shows
 * the journey the image was requested for.
 */
package app.journey.adapter;

import android.graphics.Bitmap;

import app.map.request.BitmapCallback;

public class ItemImageCallback implements BitmapCallback {

    public final JourneyAdapter.JourneyViewHolder holder;
    public final String journeyId;

    public ItemImageCallback(final JourneyAdapter.JourneyViewHolder holder, final String journeyId) {
        this.holder = holder;
        this.journeyId = journeyId;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Checks the holder's current item because holders are reused for other rows while a load
        // is in flight.
        if (!holder.item.id.equals(journeyId)) {
            // View has been recycled. This image response is no longer needed.
            return;
        }
        holder.imageView.setImageBitmap(bitmap);
    }
}
