/*
 * Completion listener for linking a newly created job to its parent job. If linking fails, the new
 * job is deleted and an error toast is shown whether or not that deletion works. If linking
 * succeeds, the job list is refreshed. On either refresh outcome the caller learns the new job id,
 * and the manager broadcasts a create for the new job and an update for the parent. The stored
 * callback must be a ProgressResultListener, or the casts fail.
 */
package app.service;

import app.ui.ErrorToastRunnable;
import app.ui.ProgressResultListener;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

public class JobDeleteListener implements CompletionListener {
    public final JobLinkHandler parent;
    /**
     * Id of the newly created job; the handler's own jobId is the parent job.
     */
    public final Integer jobId;

    public JobDeleteListener(JobLinkHandler jobLinkHandler, Integer num) {
        this.parent = jobLinkHandler;
        this.jobId = num;
    }

    public void OnFail(int i, String str) {
        // Deleting the new job undoes its creation after the link failed, and both delete outcomes
        // end in the same error toast.
        FleetManager.DeleteJob(this.jobId, new CompletionListener() {
            public void OnSuccess() {
                JobManager.JobLinkListener jobCreateCallback = JobDeleteListener.this.parent.callback;
                if (jobCreateCallback != null) {
                    ProgressResultListener listener = (ProgressResultListener) jobCreateCallback;
                    listener.owner.postToActivity(new ErrorToastRunnable(listener));
                }
            }

            public void OnFail(int i, String str) {
                JobManager.JobLinkListener jobCreateCallback = JobDeleteListener.this.parent.callback;
                if (jobCreateCallback != null) {
                    ProgressResultListener listener = (ProgressResultListener) jobCreateCallback;
                    listener.owner.postToActivity(new ErrorToastRunnable(listener));
                }
            }
        });
    }

    public void OnSuccess() {
        // A failed refresh is not surfaced: both branches report the job as created, because the
        // job and its link were already made.
        this.parent.owner.refreshJobs(this.parent.owner.filter, true, new JobManager.ResultCallback() {
            public void onFailure(String str) {
                JobManager.JobLinkListener jobCreateCallback = JobDeleteListener.this.parent.callback;
                if (jobCreateCallback != null) {
                    // jobId is unboxed here, so it must be non-null.
                    int intValue = JobDeleteListener.this.jobId;
                    ((ProgressResultListener) jobCreateCallback).onJobCreated(intValue);
                }
                JobDeleteListener.this.parent.owner.broadcastJobCreate(JobDeleteListener.this.jobId);
                JobDeleteListener.this.parent.owner.broadcastJobUpdate(JobDeleteListener.this.parent.jobId);
            }

            public void onSuccess(boolean z) {
                JobManager.JobLinkListener jobCreateCallback = JobDeleteListener.this.parent.callback;
                if (jobCreateCallback != null) {
                    int intValue = JobDeleteListener.this.jobId;
                    ((ProgressResultListener) jobCreateCallback).onJobCreated(intValue);
                }
                JobDeleteListener.this.parent.owner.broadcastJobCreate(JobDeleteListener.this.jobId);
                JobDeleteListener.this.parent.owner.broadcastJobUpdate(JobDeleteListener.this.parent.jobId);
            }
        });
    }
}
