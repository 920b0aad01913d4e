/*
 * Completion listener for a job task update. Both outcomes store a boolean for the task given by
 * jobId, index and tag, then notify the optional callback.
 */
package app.service;

import app.log.DiagLog;

import com.mivaren.context.CompletionListener;

public class UpdateJobListener implements CompletionListener {
    public final JobManager manager;
    public final boolean success;
    public final int jobId, index;
    public final String tag;
    public final JobManager.ProgressCallback callback;
    public final boolean notify;

    public UpdateJobListener(JobManager manager, boolean success, int jobId, int index, String tag, JobManager.ProgressCallback callback, boolean notify) {
        this.manager = manager;
        this.success = success;
        this.jobId = jobId;
        this.index = index;
        this.tag = tag;
        this.callback = callback;
        this.notify = notify;
    }

    @Override
    public void OnFail(int i, String s) {
        String status = DiagLog.builderOf("UpdateJobTask KO: to '").append(success).append("'").toString();
        // On failure the task gets the notify flag instead of success and the job is not started.
        // The callback receives a message carrying the requested value, with code 0.
        manager.setTaskBoolean(jobId, index, tag, notify);
        if (callback != null) {
            this.callback.onFailure(status, 0);
        }
    }

    @Override
    public void OnSuccess() {
        manager.setTaskBoolean(jobId, index, tag, success);
        manager.startJob(jobId);
        if (callback != null) {
            this.callback.onSuccess();
        }
    }
}
