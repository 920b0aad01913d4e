package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a progress change, read with Job's progress ids.
 */
public class JobLogProgress extends JobLog {

    public JobLogProgress(JSONObject jsonObj) {
        super(jsonObj);
    }

    public Job.Progress AfterJobProgress() { return Job.Progress(optString(After(), "jobProgressId", "")); }

    public Job.Progress BeforeJobProgress() { return Job.Progress(optString(Before(), "jobProgressId", "")); }
}
