/*
 * Completion listener for a job update made from the job detail screen. On failure it shows a
 * toast on that screen if the activity can still be reached. On success it refreshes the job list,
 * then calls onComplete on the task listener whether or not the refresh worked.
 */
package app.service;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.JobDetailToastRunnable;
import com.talvolia.activities.JobDetailActivity;
import com.mivaren.context.CompletionListener;

public class JobDetailCompletion implements CompletionListener {
    public final JobManager owner;
    public final JobManager.JobTaskListener callback;

    public JobDetailCompletion(JobManager jobManager, JobManager.JobTaskListener jobTaskListener) {
        this.owner = jobManager;
        this.callback = jobTaskListener;
    }

    public void OnFail(int i, String str) {
        JobManager.JobTaskListener jobTaskListener = this.callback;
        if (jobTaskListener != null) {
            // The task listener must be a JobDetailActivity.UpdateHandler.Callback; the activity
            // read through the handler's activityRef can be null, and then no toast is shown.
            JobDetailActivity.UpdateHandler.Callback updateCallback = (JobDetailActivity.UpdateHandler.Callback) jobTaskListener;
            BaseTtActivity activity = (JobDetailActivity) updateCallback.handler.activityRef.get();
            if (activity != null) {
                activity.runIfAlive(new JobDetailToastRunnable(updateCallback));
            }
        }
    }

    public void OnSuccess() {
        this.owner.refreshJobs(this.owner.filter, true, new JobManager.ResultCallback() {
            public void onFailure(String str) {
                if (JobDetailCompletion.this.callback != null) {
                    JobDetailCompletion.this.callback.onComplete();
                }
            }

            public void onSuccess(boolean z) {
                if (JobDetailCompletion.this.callback != null) {
                    JobDetailCompletion.this.callback.onComplete();
                }
            }
        });
    }
}
