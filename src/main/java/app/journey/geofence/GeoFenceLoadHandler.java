/*
 * Handles a geofence query that is not paginated: it stores the returned fences through
 * JourneyManager.storeFences and reports true, or reports false on failure.
 */
package app.journey.geofence;

import com.mivaren.context.GeoFence;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class GeoFenceLoadHandler implements QueryHandler {

    public final JourneyManager manager;
    public final JourneyManager.ResultCallback callback;

    public GeoFenceLoadHandler(JourneyManager manager, JourneyManager.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        // A null callback is allowed here and in Result; the load then runs without anyone being
        // told.
        if (callback != null) callback.onResult(false);
    }

    @Override
    public void Result(Object result) {
        ArrayList<GeoFence> fences = (ArrayList <GeoFence>) result;
        JourneyManager.storeFences(manager, fences);

        if (callback != null) callback.onResult(true);
    }
}
