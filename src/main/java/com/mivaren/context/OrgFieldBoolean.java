package com.mivaren.context;

import org.json.JSONObject;

/**
 * A yes/no field; absent values read as false.
 */
public class OrgFieldBoolean extends OrgField {

    public OrgFieldBoolean(JSONObject jsonObj) {
        super(jsonObj);
    }

    public boolean CurrentValue() { return jsonObj.optBoolean("currentValue", false); }

    public boolean DefaultValue() { return jsonObj.optBoolean("defaultValue", false); }
}
