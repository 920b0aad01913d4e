/*
 * Continues after an earlier step: on success it fetches the trip geofences with the wrapped
 * callback, and on failure it reports false if a callback was given.
 */
package app.journey.geofence;

public class TripSyncCallback implements JourneyManager.ResultCallback {

    public final JourneyManager.ResultCallback callback;
    public final JourneyManager manager;

    public TripSyncCallback(JourneyManager manager, JourneyManager.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean result) {
        if (result)
            manager.fetchGeoFences(callback);
        else if (callback != null) callback.onResult(false);
    }
}
