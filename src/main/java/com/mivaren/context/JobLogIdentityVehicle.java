package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a vehicle change: the vehicle identity before and after.
 */
public class JobLogIdentityVehicle extends JobLog {

    public JobLogIdentityVehicle(JSONObject jsonObj) {
        super(jsonObj);
    }

    public int AfterId() { return After().optInt("id"); }

    public String AfterLabel() { return optString(After(), "label", ""); }

    public int BeforeId() { return Before().optInt("id"); }

    public String BeforeLabel() { return optString(Before(), "label", ""); }
}
