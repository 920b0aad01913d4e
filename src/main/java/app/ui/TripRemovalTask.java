/*
 * Removes the trip with a given id from TripsFragment's card adapter and refreshes the list. If
 * the list ends up empty, it posts TripsEmptyStateRunnable through the fragment.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import java.util.UUID;

public class TripRemovalTask implements Runnable {
    public final TripsFragment owner;
    public final UUID tripId;

    public TripRemovalTask(TripsFragment tripsFragment, UUID trip_id) {
        owner = tripsFragment;
        tripId = trip_id;
    }

    @Override
    public void run() {
        // With a null id or no adapter, nothing happens.
        if (tripId != null) {
            TripCardAdapter adapter = owner.adapter;
            if (adapter != null) {
                BWTrip baseTrip = null;
                int i = 0;
                // A linear search for the first trip whose id equals tripId; null items are
                // skipped. Only that first match is removed, so any duplicate stays in the list.
                while (true) {
                    if (i >= owner.adapter.getCount()) {
                        break;
                    }
                    BWTrip tripItem = adapter.getItem(i);
                    if (tripItem != null && tripItem.getId().equals(tripId)) {
                        baseTrip = tripItem;
                        break;
                    }
                    i++;
                }
                // If no trip matches, the list is left alone and no empty-state task is posted.
                if (baseTrip != null) {
                    owner.adapter.remove(baseTrip);
                    owner.adapter.notifyDataSetChanged();
                    // An emptied list posts TripsEmptyStateRunnable instead of leaving the list blank.
                    if (owner.adapter.getCount() == 0) {
                        owner.postToActivity(new TripsEmptyStateRunnable(owner));
                    }
                }
            }
        }
    }
}
