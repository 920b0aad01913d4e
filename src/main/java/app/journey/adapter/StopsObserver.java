/*
 * Pushes a journey's updated stops into its row's StopAdapter, keeps them on the holder, and has
 * the holder redraw the route.
 */
package app.journey.adapter;

import app.journey.geofence.db.JourneyPoint;

import androidx.lifecycle.Observer;

import java.util.List;

public class StopsObserver implements Observer<List<JourneyPoint>> {

    public final JourneyAdapter.JourneyViewHolder holder;

    public StopsObserver(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(List<JourneyPoint> journeyPoints) {
        StopAdapter adapter = (StopAdapter) holder.stopsList.getAdapter();
        // When the stops list has no adapter, nothing is stored or redrawn.
        if (adapter != null) {
            adapter.submitList(journeyPoints);
            holder.stops = journeyPoints;
            JourneyAdapter.JourneyViewHolder.loadRoute(holder);
        }
    }
}
