package com.mivaren.context;

import org.json.JSONObject;

/**
 * A yes/no task; absent values read as false.
 */
public class JobTaskBoolean extends JobTask {

    public JobTaskBoolean(JSONObject jsonObj) {
        super(jsonObj);
    }

    public boolean CurrentValue() { return jsonObj.optBoolean("currentValue", false); }

    public boolean DefaultValue() { return jsonObj.optBoolean("defaultValue", false); }
}
