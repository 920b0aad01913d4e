/*
 * Reads a free-text task's current and default values from the "currentValue" and "defaultValue"
 * keys of its JSON.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A free-text task; absent values read as "".
 */
public class JobTaskText extends JobTask {

    public JobTaskText(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String CurrentValue() { return optString(jsonObj, "currentValue", ""); }

    public String DefaultValue() { return optString(jsonObj, "defaultValue", ""); }
}
