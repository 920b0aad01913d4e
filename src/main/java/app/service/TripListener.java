/*
 * For each trip update, sets manual monitoring on the trip when its id matches an active manual
 * drive, then hands the trip to every non-null lookup in the owner's listener map. When that map
 * is null, the trip is ignored.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Drive;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Marks manually monitored trips and forwards trips to the registered lookups
 */

public class TripListener implements TripService.TripCallback {

    public final TripService owner;

    public TripListener(TripService owner) {
        this.owner = owner;
    }

    public void onTrip(BWTrip trip) {

        if (owner.listeners != null) {

            UUID tripId = trip.getId();

            ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();

            if (manualDrives != null) {

                // The search stops at the first matching drive. This code only ever sets the flag
                // to true, so a flag that is already true stays set.
                for (Drive currentDrive : manualDrives) {

                    if (tripId.equals(currentDrive.Id())) {
                        trip.setManualMonitoring(true);
                        break;
                    }
                }
            }

            // Every lookup receives the same trip object, so a change made by one lookup is
            // visible to the lookups after it.
            for (TripService.TripLookup lookup : owner.listeners.values()) {

                if (lookup != null) {
                    lookup.onTripUpdated(trip);
                }
            }
        }

    }
}
