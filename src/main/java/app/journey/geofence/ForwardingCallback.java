/*
 * Passes a result unchanged to the callback held by the given CollectionQueryHandler, so the
 * query's first caller learns how creating the collection went.
 */
package app.journey.geofence;

public class ForwardingCallback implements JourneyManager.ResultCallback {

    public final CollectionQueryHandler handler;

    public ForwardingCallback(CollectionQueryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean result) {
        handler.callback.onResult(result);
    }
}
