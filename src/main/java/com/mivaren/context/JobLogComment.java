package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a comment: the comment body before and after.
 */
public class JobLogComment extends JobLog {

    public JobLogComment(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String AfterBody() { return optString(After(), "body", ""); }

    public String BeforeBody() { return optString(Before(), "body", ""); }
}
