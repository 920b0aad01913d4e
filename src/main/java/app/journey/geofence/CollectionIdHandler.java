/*
 * Receives a list of geofence collections and picks the one whose name matches the manager's
 * current collection name. It caches that collection's id on the manager, then tells the callback
 * whether an id is now cached.
 */
package app.journey.geofence;

import android.content.Context;

import com.mivaren.context.GeoFenceCollection;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class CollectionIdHandler implements QueryHandler {

    public final Context context;
    public final JourneyManager manager;
    public final JourneyManager.ResultCallback callback;

    public CollectionIdHandler(JourneyManager manager, Context context, JourneyManager.ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        callback.onResult(false);
    }

    @Override
    public void Result(Object result) {
        ArrayList<GeoFenceCollection> collections = (ArrayList<GeoFenceCollection>) result;
        for (GeoFenceCollection collection: collections) {
            // The loop stops at the first match. With an empty list nothing is checked, so the
            // reported result rests on whatever id was already cached.
            if (manager.getCollectionName(context).equals(collection.Name())) {
                manager.cachedCollectionId = collection.Id();
                break;
            }
        }

        callback.onResult(manager.cachedCollectionId != null);
    }
}
