/*
 * Completes a server update of one date-type task field held as a long. On failure, oldValue is
 * restored through setTaskDate. On success, jobId is written into the field, startJob is called,
 * and then the optional callback is notified.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobUpdateListener implements CompletionListener {
    public final JobManager store;
    public final long jobId;
    public final int jobIndex;
    public final int taskIndex;
    public final String fieldName;
    /**
     * The field's value before the change, written back if the update fails.
     */
    public final long oldValue;
    public final JobManager.ProgressCallback callback;

    public JobUpdateListener(JobManager store, long jobId, int jobIndex, int taskIndex, String fieldName, JobManager.ProgressCallback callback, long oldValue) {
        this.store = store;
        this.jobId = jobId;
        this.jobIndex = jobIndex;
        this.taskIndex = taskIndex;
        this.fieldName = fieldName;
        this.callback = callback;
        this.oldValue = oldValue;
    }

    @Override
    public void OnFail(int status, String message) {
        // With jobId 42 the message is "UpdateJobTask KO: to '42'"; status and server message are
        // dropped, and the code passed on is always 0.
        String msg = new StringBuilder("UpdateJobTask KO: to '").append(jobId).append("'").toString();

        store.setTaskDate(jobIndex, taskIndex, fieldName, oldValue);

        if (callback != null) {
            callback.onFailure(msg, 0);
        }
    }

    @Override
    public void OnSuccess() {
        // The value stored on success is jobId, the same value named in the failure message.
        store.setTaskDate(jobIndex, taskIndex, fieldName, jobId);

        store.startJob(jobIndex);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
