/*
 * Background task that runs DummyTripPruner with 30 inside a database write transaction, logs the
 * call, then notifies the listener if one was given.
 */
package app.service;

import app.core.BackgroundExecutor;

import com.mivaren.context.Diag;

public class TripCleanupTask implements BackgroundExecutor.BackgroundTask {
    public final TripService owner;

    public final TripService.TagCallback listener;

    public TripCleanupTask(TripService owner, TripService.TagCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.databaseService.writeTransaction(new DummyTripPruner(owner.databaseService, 30L));
        Diag.i("TripService", "removeOldTrips");

        if (listener != null) {
            listener.onSuccess();
        }
    }
}
