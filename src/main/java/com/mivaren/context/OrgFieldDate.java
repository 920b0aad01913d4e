package com.mivaren.context;

import org.json.JSONObject;

/**
 * A date field, values in epoch ms; absent values read as 0.
 */
public class OrgFieldDate extends OrgField {

    public OrgFieldDate(JSONObject jsonObj) {
        super(jsonObj);
    }

    public long CurrentValue() { return getTimeStamp("currentValue", "currentValueTimeZone"); }

    public long DefaultValue() { return getTimeStamp("defaultValue", "defaultValueTimeZone"); }
}
