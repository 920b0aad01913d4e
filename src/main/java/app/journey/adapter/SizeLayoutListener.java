/*
 * Records the measured size of a journey card's map image after a layout into JourneyAdapter's
 * shared mapWidth and mapHeight, then asks that card to load its route picture.
 */
package app.journey.adapter;

import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public class SizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @NonNull
    public final JourneyAdapter.JourneyViewHolder holder;

    public SizeLayoutListener(@NonNull JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        // Stop listening
        holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Capture the map image dimensions and load the map content
        JourneyAdapter.mapWidth = holder.imageView.getWidth();
        // These static values are overwritten each time a registered listener fires, so the most
        // recently measured card sets the size for all cards.
        JourneyAdapter.mapHeight = holder.imageView.getHeight();
        // loadRoute still returns early if this card's stops or waypoints are not yet set, or if
        // either measured size is 0.
        JourneyAdapter.JourneyViewHolder.loadRoute(holder);
    }
}
