package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a start, end or due time: the time before and after, in epoch ms (0 when
 * unset).
 */
public class JobLogTime extends JobLog {

    public JobLogTime(JSONObject jsonObj) {
        super(jsonObj);
    }

    public long AfterTime() { return After().optLong("time", 0); }

    public long BeforeTime() { return Before().optLong("time", 0); }
}
