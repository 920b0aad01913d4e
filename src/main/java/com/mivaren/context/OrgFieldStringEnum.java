/*
 * Gives the current, default and allowed string values of a choice field from the field's JSON.
 */
package com.mivaren.context;

import java.util.List;

import org.json.JSONObject;

/**
 * A field whose value is one of Values().
 */
public class OrgFieldStringEnum extends OrgField {

    public OrgFieldStringEnum(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String CurrentValue() { return optString(jsonObj, "currentValue", ""); }

    public String DefaultValue() { return optString(jsonObj, "defaultValue", ""); }

    /**
     * Borrows JobLog's string-list reader, as JobTaskStringEnum does.
     */
    public List<String> Values() { return JobLog.Strings(jsonObj, "values"); }
}
