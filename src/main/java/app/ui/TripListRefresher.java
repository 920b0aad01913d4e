/*
 * run searches the adapter for the item whose id equals the trip's. A new trip is added and the
 * list is re-sorted with the reversed comparator. An existing one is replaced at the same index
 * without sorting. Either way the adapter is notified and a SetItemsRunnable with null is posted
 * to the fragment.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

/**
 * Runnable that adds a trip to the trips list adapter or replaces the entry with the same id.
 */

public class TripListRefresher implements Runnable {
    public final TripsFragment fragment;
    public final BWTrip trip;

    public TripListRefresher(TripsFragment fragment, BWTrip trip) {
        this.fragment = fragment;
        this.trip = trip;
    }

    @Override
    public void run() {
        if (trip == null || fragment.adapter == null) {
            return;
        }
        int foundIndex = -1;
        BWTrip found = null;
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            found = fragment.adapter.getItem(i);
            // Null items are skipped and never match.
            if (found != null) {
                if (found.getId().equals(trip.getId())) {
                    foundIndex = i;
                    break;
                }
            }
        }

        if (foundIndex < 0) {
            fragment.adapter.add(trip);
            fragment.adapter.sort(BWTrip.COMPARATOR_REVERSED);
        } else {
            // found holds the matched item here because the loop breaks on the match.
            fragment.adapter.remove(found);
            fragment.adapter.insert(trip, foundIndex);
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.postToActivity(new SetItemsRunnable(fragment, null));
    }
}
