/*
 * Stores each new waypoint list on a journey row's holder and has it redraw the route, which also
 * uses the stops that StopsObserver stores.
 */
package app.journey.adapter;

import androidx.lifecycle.Observer;

import java.util.List;

public class WaypointsObserver implements Observer<List> {
    public final JourneyAdapter.JourneyViewHolder holder;

    public WaypointsObserver(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(List locations) {
        holder.waypoints = locations;
        JourneyAdapter.JourneyViewHolder.loadRoute(holder);
    }
}
