/*
 * Holds a vehicle's make, model, year and language in the inherited JSON object and exposes each
 * one through a getter.
 */
package com.mivaren.context;

import org.json.JSONException;

public class VehicleType extends CkBase {
    private static final String TAG = "VehicleType";

    public VehicleType(String make, String model, int year, String language) {
        try {
            this.jsonObj.put("make", make);
            this.jsonObj.put("model", model);
            this.jsonObj.put("year", year);
            this.jsonObj.put("language", language);
        } catch (JSONException e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
    }

    public String Language() {
        return this.jsonObj.optString("language");
    }

    public String Make() {
        return this.jsonObj.optString("make");
    }

    public String Model() {
        return this.jsonObj.optString("model");
    }

    public int Year() {
        // optInt returns 0 when "year" is missing or not numeric, so 0 means no usable year was
        // stored; a string such as "2019" is coerced to 2019.
        return this.jsonObj.optInt("year");
    }

    private VehicleType(String str) {
        super(str);
    }
}
