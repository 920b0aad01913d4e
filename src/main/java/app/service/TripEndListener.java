/*
 * Takes a resolved end address, refreshes the shown trip title, stores the address on the trip,
 * and saves the trip through a background task.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.ui.TripTextCallback;
import app.ui.TripTitleUpdater;
import com.talvolia.datamodel.BWTrip;

import java.util.Objects;

/**
 * Forwards an end address to the trip screen. The stored listener must be a TripTextCallback,
 * or the cast fails.
 */
public final class TripEndListener implements TripEndCallbacks {
    public final TripEndCallback listener;

    public TripEndListener(TripEndCallback endCallback) {
        this.listener = endCallback;
    }

    @Override
    public void setEndAddress(String res) {
        if (this.listener != null) {
            TripTextCallback addAddressCallback = (TripTextCallback) this.listener;
            // Acts only while the holder still shows the same trip object; otherwise the address
            // is dropped and nothing is saved.
            if (addAddressCallback.trip == addAddressCallback.holder.trip) {
                // The title updates only if the activity is alive, while the trip change and the
                // save happen either way.
                addAddressCallback.adapter.activity.runIfAlive(new TripTitleUpdater(addAddressCallback, res));
                addAddressCallback.trip.setEndAddress(res);
                TripService service = addAddressCallback.adapter.tripService;
                BWTrip trip = addAddressCallback.trip;
                Objects.requireNonNull(service);
                if (trip != null) {
                    BackgroundExecutor.execute(new TripSaveBackgroundTask(service, trip));
                }
            }
        }
    }

    /**
     * A cancel leaves the trip and the screen unchanged.
     */
    @Override
    public void onCancel() {

    }
}
