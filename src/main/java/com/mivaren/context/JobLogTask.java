package com.mivaren.context;

import org.json.JSONObject;

/**
 * A job log entry for a task value: the task before and after.
 */
public class JobLogTask extends JobLog {

    public JobLogTask(JSONObject jsonObj) {
        super(jsonObj);
    }

    public JobTask AfterTask() { return JobTask.newInstance(After()); }

    public JobTask BeforeTask() { return JobTask.newInstance(Before()); }
}
