/*
 * Applies a looked-up address to the trip of the wrapped TripTextCallback: it updates the title on
 * the activity, stores the address as the trip's start address and saves the trip on the
 * background executor. Cancellation does nothing.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;

import app.core.BackgroundExecutor;
import app.ui.TripTextCallback;
import app.ui.UpdateTitleRunnable;

public final class AddressCallback implements TripEndCallbacks {
    public final TripEndCallback listener;

    public AddressCallback(TripEndCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void setEndAddress(final String address) {
        TripEndCallback parent = listener;

        if (parent != null) {
            // The listener must be a TripTextCallback; any other type throws ClassCastException
            // here.
            final TripTextCallback child = (TripTextCallback) parent;

            // This is a reference comparison, so the address is applied only while the holder
            // still shows this same trip object.
            if (child.trip == child.holder.trip) {
                child.adapter.activity.runIfAlive(new UpdateTitleRunnable(child, address));

                child.trip.setStartAddress(address);

                TripService tripService = child.adapter.tripService;
                BWTrip trip = child.trip;

                if (trip != null) {
                    BackgroundExecutor.execute(new TripSaveBackgroundTask(tripService, trip));
                }
            }
        }
    }
}
