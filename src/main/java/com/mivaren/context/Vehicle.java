/*
 * Models a vehicle as the inherited JSON object with a UUID id, a label, a vehicle class id and
 * active and default flags. Getters read those keys with fallbacks, and equality compares all five
 * values.
 */
package com.mivaren.context;

import app.log.DiagLog;

import java.util.UUID;

import org.json.JSONException;

public class Vehicle extends CkBase {
    private static final String TAG = "Vehicle";

    public Vehicle(UUID uuid, String label, String vehicleClassId, boolean active, boolean isDefault) {
        try {
            // SetUuid is inherited; GetUuid reads the value back under the same "id" key.
            SetUuid("id", uuid);
            this.jsonObj.put("vehicleClassId", vehicleClassId);
            this.jsonObj.put("label", label);
            this.jsonObj.put("isActive", active);
            this.jsonObj.put("isDefault", isDefault);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    public boolean Active() {
        // A missing flag reads as false and a missing string below reads as "", so two vehicles
        // that both lack a key compare equal on that field.
        return this.jsonObj.optBoolean("isActive", false);
    }

    public boolean Default() {
        return this.jsonObj.optBoolean("isDefault", false);
    }

    public UUID Id() {
        return GetUuid("id");
    }

    public String Label() {
        return this.jsonObj.optString("label", "");
    }

    public String VehicleClassId() {
        return this.jsonObj.optString("vehicleClassId", "");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Vehicle vehicle = (Vehicle) obj;
        // All five values must match; any other keys in the JSON object play no part in equality.
        return Id().equals(vehicle.Id()) && Label().equals(vehicle.Label()) && VehicleClassId().equals(vehicle.VehicleClassId()) && Active() == vehicle.Active() && Default() == vehicle.Default();
    }

    @Override
    public String toString() {
        return DiagLog.startWith("Vehicle{ ").append(ToJsonStr()).append(" }").toString();
    }

    private Vehicle(String str) {
        super(str);
    }
}
