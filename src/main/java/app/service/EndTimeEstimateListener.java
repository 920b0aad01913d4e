/*
 * Completion handler for updating a job's end-time estimate. On success it records the estimate in
 * JobManager under the endTimeEstimate field for that job id, then notifies the optional callback.
 * On failure it only reports a fixed message with code 0.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class EndTimeEstimateListener implements CompletionListener {

    public EndTimeEstimateListener(JobManager service, int task, long estimate, JobManager.ProgressCallback callback) {
        this.jobs = service;
        this.jobId = task;
        this.endTime = estimate;
        this.callback = callback;
    }

    public final JobManager jobs;
    public final JobManager.ProgressCallback callback;
    public final long endTime;
    public final int jobId;

    @Override
    public void OnFail(int statusCode, String statusMessage) {
        if(callback!=null)
            callback.onFailure("updateJobEndTimeEstimate KO", 0);
    }

    @Override
    public void OnSuccess() {
        jobs.setJobTimestamp(jobId, JobManager.DateField.endTimeEstimate, endTime);
        if(callback!=null)
            callback.onSuccess();
    }
}
