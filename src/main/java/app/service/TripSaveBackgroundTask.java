/*
 * Background task that saves one trip through the trip service's database service, keeping the
 * write off the caller's thread.
 */
package app.service;

import app.core.BackgroundExecutor;
import com.talvolia.datamodel.BWTrip;

public class TripSaveBackgroundTask implements BackgroundExecutor.BackgroundTask {
    public final TripService owner;
    public final BWTrip trip;

    public TripSaveBackgroundTask(TripService tripService, BWTrip tttrip) {
        this.owner = tripService;
        this.trip = tttrip;
    }

    public void run() {
        this.owner.databaseService.saveTrip(this.trip);
    }
}
