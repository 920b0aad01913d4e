package app.service;

import app.core.BackgroundExecutor;
import app.fleet.ui.AddAddressCallback;
import app.ui.TripTitleUpdater;
import com.talvolia.datamodel.BWTrip;

import java.util.Objects;

/**
 * Forwards an end address to the trip screen. The stored listener must be an AddAddressCallback,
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
            AddAddressCallback addAddressCallback = (AddAddressCallback) this.listener;
            // An address for a node that is no longer the holder's current node is dropped, so a
            // late result cannot overwrite another trip.
            if (addAddressCallback.currentNode == addAddressCallback.holder.currentNode) {
                addAddressCallback.fetcher.addressActivity.runIfAlive(new TripTitleUpdater(addAddressCallback, res));
                addAddressCallback.currentNode.setEndAddress(res);
                TripService service = addAddressCallback.fetcher.tripService;
                BWTrip trip = addAddressCallback.currentNode;
                Objects.requireNonNull(service);
                if (trip != null) {
                    BackgroundExecutor.execute(new TripSaveTask2(service, trip));
                }
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
