package com.mivaren.context;

import org.json.JSONObject;

/**
 * A number task; an absent (unset) value reads as Double.MAX_VALUE, the value the job screens
 * take as unset.
 */
public class JobTaskNumber extends JobTask {

    public JobTaskNumber(JSONObject jsonObj) {
        super(jsonObj);
    }

    public double CurrentValue() { return jsonObj.optDouble("currentValue", Double.MAX_VALUE); }

    public double DefaultValue() { return jsonObj.optDouble("defaultValue", Double.MAX_VALUE); }
}
