/*
 * Holds a vehicle make name and the language it is written in as JSON keys. Two getters read them
 * back and return "" when a key is missing.
 */
package com.mivaren.context;

import org.json.JSONException;

public class VehicleMake extends CkBase {
    private static final String TAG = "VehicleType";

    public VehicleMake(String make, String language) {
        try {
            this.jsonObj.put("make", make);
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

    private VehicleMake(String str) {
        super(str);
    }
}
