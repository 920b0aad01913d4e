/*
 * Searches a page of listed collections for the current user's collection and, when none matches,
 * creates one under the expected name with a fresh random id. A CollectionIdHandler then reads the
 * creation result, and its outcome reaches this handler's callback through a ForwardingCallback.
 */
package app.journey.geofence;

import android.content.Context;

import com.mivaren.context.FleetManager;
import com.mivaren.context.GeoFenceCollection;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.UUID;

public class CollectionQueryHandler implements PaginatedQueryHandler {

    public final JourneyManager manager;
    public final Context context;
    public final JourneyManager.ResultCallback callback;

    public CollectionQueryHandler(JourneyManager manager, Context context, JourneyManager.ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        callback.onResult(false);
    }

    /**
     * Only the given page is searched; pageIndex, pageSize and totalCount are not used.
     */
    @Override
    public void Result(int pageIndex, int pageSize, int totalCount, Object result) {
        ArrayList<GeoFenceCollection> collections = (ArrayList<GeoFenceCollection>) result;
        for (GeoFenceCollection collection: collections) {
            if (manager.getCollectionName(context).equals(collection.Name())) {
                manager.cachedCollectionId = collection.Id();
                break;
            }
        }

        // Create the collection if it does not exist yet
        if (manager.cachedCollectionId == null) {
            // The creation's outcome decides the callback's result, which is true only if
            // CollectionIdHandler finds the expected name in what the creation returns.
            FleetManager.SetGeoFenceCollection(UUID.randomUUID(), manager.getCollectionName(context), new CollectionIdHandler(manager, context, new ForwardingCallback(this)));
        } else {
            callback.onResult(true);
        }
    }
}
