/*
 * Reads a text-note field's current and default values from "currentValue" and "defaultValue" in
 * the field's JSON.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A free-text field; absent values read as "".
 */
public class OrgFieldText extends OrgField {

    public OrgFieldText(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String CurrentValue() { return optString(jsonObj, "currentValue", ""); }

    public String DefaultValue() { return optString(jsonObj, "defaultValue", ""); }
}
