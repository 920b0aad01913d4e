package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a file: the file title before and after.
 */
public class JobLogFile extends JobLog {

    public JobLogFile(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String AfterTitle() { return optString(After(), "title", ""); }

    public String BeforeTitle() { return optString(Before(), "title", ""); }
}
