/*
 * Describes a vehicle class as JSON: an id, a region id and region label, a display label, and a
 * minimum and a maximum weight. Getters read these keys with defaults, and equality compares a
 * subset of them.
 */
package com.mivaren.context;

import app.log.DiagLog;

import org.json.JSONException;

public class VehicleClass extends CkBase {
    private static final String TAG = "VehicleClass";

    public VehicleClass(String id, String regionId, double minWeight, double maxWeight, String regionLabel, String label) {
        try {
            this.jsonObj.put("id", id);
            this.jsonObj.put("regionId", regionId);
            this.jsonObj.put("minWeight", minWeight);
            this.jsonObj.put("maxWeight", maxWeight);
            this.jsonObj.put("regionLabel", regionLabel);
            this.jsonObj.put("label", label);
        } catch (JSONException e) {
            // The failure is only logged. A NaN or infinite weight makes put throw, and the keys
            // after it are then never written.
            Diag.w(TAG, "Failed to create vehicle", e);
        }
    }

    public String Id() {
        return this.jsonObj.optString("id", "");
    }

    public String Label() {
        return this.jsonObj.optString("label", "");
    }

    public double MaxWeight() {
        // Missing or non-numeric weights read as 0.0, so under equals a class without weights
        // matches a class with 0.0 weights.
        return this.jsonObj.optDouble("maxWeight", 0.0d);
    }

    public double MinWeight() {
        return this.jsonObj.optDouble("minWeight", 0.0d);
    }

    public String RegionLabel() {
        return this.jsonObj.optString("regionLabel", "");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VehicleClass vehicleClass = (VehicleClass) obj;
        // The region label is left out, so two classes that differ only in regionLabel are equal.
        // Weights are compared with exact double ==.
        return Id().equals(vehicleClass.Id()) && Label().equals(vehicleClass.Label()) && regionId().equals(vehicleClass.regionId()) && MinWeight() == vehicleClass.MinWeight() && MaxWeight() == vehicleClass.MaxWeight();
    }

    public String regionId() {
        // optString without a default still returns "" for a missing key, so the equals call above
        // always gets a string.
        return this.jsonObj.optString("regionId");
    }

    @Override
    public String toString() {
        return DiagLog.startWith("VehicleClass{ ").append(ToJsonStr()).append(" }").toString();
    }

    private VehicleClass(String str) {
        super(str);
    }
}
