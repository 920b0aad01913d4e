package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a priority change, read with Job's priority ids.
 */
public class JobLogPriority extends JobLog {

    public JobLogPriority(JSONObject jsonObj) {
        super(jsonObj);
    }

    public Job.Priority AfterJobPriority() { return Job.Priority(optString(After(), "jobPriorityId", "")); }

    public Job.Priority BeforeJobPriority() { return Job.Priority(optString(Before(), "jobPriorityId", "")); }
}
