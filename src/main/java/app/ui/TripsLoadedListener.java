/*
 * Receives the loaded trips and, when the list is not empty, has TripListRefresher update the
 * TripsFragment with the first trip on the activity; an empty list changes nothing.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;

import app.service.TripService;

public class TripsLoadedListener implements TripService.TripListCallback
{
    public final TripsFragment fragment;
    public TripsLoadedListener(TripsFragment f) {
        fragment = f;
    }

    @Override
    public void onTrips(ArrayList<BWTrip> trips) {
        if(!trips.isEmpty()) {
            final TripListRefresher uiCb = new
                TripListRefresher(fragment, trips.get(0));
            fragment.postToActivity(uiCb);
        }
    }
}
