/*
 * A map request that carries two point lists alongside the key, size and callback.
 */
package app.map.request;

import app.journey.geofence.db.JourneyPoint;

import java.util.ArrayList;
import java.util.List;

public class ListMapRequest extends MapRequest {
    public List<JourneyPoint> primaryItems;
    public List<JourneyPoint> secondaryItems;

    public ListMapRequest(String key, int width, int height, List<JourneyPoint> primaryItems, List<JourneyPoint> secondaryItems, BitmapCallback callback) {
        super(key, width, height, callback);
        // Both lists are copied, so later changes to the caller's lists do not alter the request;
        // a null list throws.
        this.primaryItems = new ArrayList<>(primaryItems);
        this.secondaryItems = new ArrayList<>(secondaryItems);
    }
}
