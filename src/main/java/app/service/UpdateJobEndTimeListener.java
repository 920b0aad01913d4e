/*
 * Finishes a job end-time update. When the fleet call succeeds, the new end time is recorded for
 * the job through JobManager.setJobTimestamp and the callback is told; on failure nothing is
 * recorded.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class UpdateJobEndTimeListener implements CompletionListener {
    public final JobManager.ProgressCallback callback;
    public final long endTime;
    public final int jobId;
    public final JobManager owner;

    public UpdateJobEndTimeListener(JobManager jobManager, int jobId2, long endTime2, JobManager.ProgressCallback listener) {
        this.owner = jobManager;
        this.jobId = jobId2;
        this.endTime = endTime2;
        this.callback = listener;
    }

    @Override
    public void OnSuccess() {
        // The local timestamp changes only after the remote update is confirmed.
        this.owner.setJobTimestamp(this.jobId, JobManager.DateField.endTime, this.endTime);
        JobManager.ProgressCallback progressCallback = this.callback;
        if (progressCallback != null) {
            progressCallback.onSuccess();
        }
    }

    @Override
    public void OnFail(int errCode, String errMsg) {
        JobManager.ProgressCallback progressCallback = this.callback;
        if (progressCallback != null) {
            // The fleet error code and message are not passed on; the callback gets this fixed
            // text and 0.
            progressCallback.onFailure("updateJobEndTime KO", 0);
        }
    }
}
