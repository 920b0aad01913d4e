/*
 * Completes a server update of one numeric task field. On failure, oldValue is written back into
 * the field. On success, the new value is written, the job is restarted through startJob, and then
 * the optional progress callback is notified.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobUpdateDoubleListener implements CompletionListener {
    public final JobManager store;
    public final double value;
    public final int jobIndex;
    public final int taskIndex;
    public final String fieldName;
    /**
     * The field's value before the change, used to roll the field back on failure.
     */
    public final double oldValue;
    public final JobManager.ProgressCallback callback;

    public JobUpdateDoubleListener(JobManager store, double value, int jobIndex, int taskIndex, String fieldName, JobManager.ProgressCallback callback, double oldValue) {
        this.store = store;
        this.value = value;
        this.jobIndex = jobIndex;
        this.taskIndex = taskIndex;
        this.fieldName = fieldName;
        this.callback = callback;
        this.oldValue = oldValue;
    }

    @Override
    public void OnFail(int status, String message) {
        // For value 12.5 the message reads "UpdateJobTask KO: to '12.5'"; the server's status and
        // message are not included.
        String msg = new StringBuilder("UpdateJobTask KO: to '").append(value).append("'").toString();

        store.setTaskNumber(jobIndex, taskIndex, fieldName, oldValue);

        if (callback != null) {
            // The second argument passed on is always 0.
            callback.onFailure(msg, 0);
        }
    }

    @Override
    public void OnSuccess() {
        store.setTaskNumber(jobIndex, taskIndex, fieldName, value);

        // startJob runs after the field is stored and before the callback fires.
        store.startJob(jobIndex);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
