/*
 * Reads a number field's current and default values as doubles; unlike JobTaskNumber, a missing
 * value gives 0.0 rather than Double.MAX_VALUE.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A number field; absent values read as 0.
 */
public class OrgFieldNumber extends OrgField {

    public OrgFieldNumber(JSONObject jsonObj) {
        super(jsonObj);
    }

    public double CurrentValue() { return jsonObj.optDouble("currentValue", 0.0); }

    public double DefaultValue() { return jsonObj.optDouble("defaultValue", 0.0); }
}
