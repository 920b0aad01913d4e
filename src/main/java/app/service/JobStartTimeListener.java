/*
 * Completion callback for updating a job's start-time estimate. On success it stores the estimate
 * as the job's startTimeEstimate timestamp, then notifies the optional progress callback; on
 * failure it drops the error code and message and reports a fixed text with zero.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobStartTimeListener implements CompletionListener {
  public final JobManager jobService;
  public final int jobId;
  public final long estimateTime;
  public final JobManager.ProgressCallback listener;

  public JobStartTimeListener(JobManager jobService, int jobId, long estimateTime, JobManager.ProgressCallback listener) {
    this.jobService = jobService;
    this.jobId = jobId;
    this.estimateTime = estimateTime;
    this.listener = listener;
  }

  @Override
  public void OnFail(int errorCode, String message) {
    if (this.listener != null) {
      this.listener.onFailure("updateJobStartTimeEstimate KO", 0);
    }

  }

  @Override
  public void OnSuccess() {
    // The local timestamp is written only after the remote update succeeds, so a failure leaves
    // the stored estimate unchanged.
    this.jobService.setJobTimestamp(this.jobId, JobManager.DateField.startTimeEstimate, this.estimateTime);
    if (this.listener != null) {
      this.listener.onSuccess();
    }

  }
}
