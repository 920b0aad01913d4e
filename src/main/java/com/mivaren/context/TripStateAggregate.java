/*
 * Stores a region id, a display name and a distance in meters in the inherited JSON object and
 * reads them back through getters.
 */
package com.mivaren.context;

import org.json.JSONException;

public class TripStateAggregate extends CkBase {
    private static final String TAG = "TripStateAggregate";

    public TripStateAggregate(String regionId, String displayName, double distanceMeters) {
        try {
            this.jsonObj.put("regionId", regionId);
            this.jsonObj.put("displayName", displayName);
            this.jsonObj.put("distanceMeters", distanceMeters);
        } catch (JSONException e) {
            // A failed put is only logged, so the object can lack the later keys; for example, a
            // NaN or infinite distance makes put throw.
            Diag.d(TAG, "Exception in ctor", e);
        }
    }

    public String DisplayName() {
        return this.jsonObj.optString("displayName");
    }

    /**
     * optDouble yields NaN when the key is missing or not numeric, and that value is boxed into
     * the Double.
     */
    public Double DistanceMeters() {
        return this.jsonObj.optDouble("distanceMeters");
    }

    public String RegionId() {
        return this.jsonObj.optString("regionId");
    }

    private TripStateAggregate(String str) {
        super(str);
    }
}
