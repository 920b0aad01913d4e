package com.mivaren.context;

import org.json.JSONObject;

/**
 * A date task, values in epoch ms; absent values read as 0.
 */
public class JobTaskDate extends JobTask {

    public JobTaskDate(JSONObject jsonObj) {
        super(jsonObj);
    }

    public long CurrentValue() { return getTimeStamp("currentValue", "currentValueTimeZone"); }

    public long DefaultValue() { return getTimeStamp("defaultValue", "defaultValueTimeZone"); }
}
