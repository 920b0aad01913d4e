/*
 * Refresh callback for a job created without a parent, where both refresh outcomes act the same.
 * The caller, which must be a ProgressResultListener, gets the new job id and the manager
 * broadcasts its creation, so a failed refresh does not make the creation look failed. Unlike the
 * parent case, no update is broadcast.
 */
package app.service;

import app.ui.ProgressResultListener;

public class JobLinkListener implements JobManager.ResultCallback {
    public final JobLinkHandler parent;
    public final Integer jobId;

    public JobLinkListener(JobLinkHandler jobLinkHandler, Integer num) {
        this.parent = jobLinkHandler;
        this.jobId = num;
    }

    public void onFailure(String str) {
        JobManager.JobLinkListener jobCreateCallback = this.parent.callback;
        if (jobCreateCallback != null) {
            int intValue = this.jobId;
            ((ProgressResultListener) jobCreateCallback).onJobCreated(intValue);
        }
        this.parent.owner.broadcastJobCreate(this.jobId);
    }

    public void onSuccess(boolean z) {
        JobManager.JobLinkListener jobCreateCallback = this.parent.callback;
        if (jobCreateCallback != null) {
            int intValue = this.jobId;
            ((ProgressResultListener) jobCreateCallback).onJobCreated(intValue);
        }
        this.parent.owner.broadcastJobCreate(this.jobId);
    }
}
