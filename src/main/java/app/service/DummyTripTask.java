/*
 * Creates the built-in sample trip, saves it through the database service and logs the save, then
 * reports success to the optional TagCallback. TripsFetchHandler runs it when neither the API nor
 * the database has any trips.
 */
package app.service;

import app.core.BackgroundExecutor;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;

public class DummyTripTask implements BackgroundExecutor.BackgroundTask {
    public final TripService service;
    public final TripService.TagCallback callback;

    public DummyTripTask(TripService service, TripService.TagCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void run() {
        String TAG = "TripService";
        BWTrip trip = BWTrip.createDummyTripSF();

        service.databaseService.saveTrip(trip);

        Diag.i(TAG, "Dummy Trip saved in DB ");

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
