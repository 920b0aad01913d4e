/*
 * Query handler for creating a job, whose result is the new job's id. With a positive parent
 * jobId, the new job is linked to that parent with link type parentOf, and JobDeleteListener
 * handles the outcome. With jobId 0 or below, no link is made, and JobLinkListener reports once
 * the job list is refreshed.
 */
package app.service;

import app.ui.ErrorToastRunnable;
import app.ui.ProgressResultListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobLink;
import com.mivaren.context.QueryHandler;

public class JobLinkHandler implements QueryHandler {
    public final JobManager owner;
    public final JobManager.JobLinkListener callback;
    public final int jobId;

    public JobLinkHandler(JobManager jobManager, int i, JobManager.JobLinkListener jobCreateCallback) {
        this.owner = jobManager;
        this.jobId = i;
        this.callback = jobCreateCallback;
    }

    public void OnFail(int i, String str) {
        JobManager.JobLinkListener jobCreateCallback = this.callback;
        if (jobCreateCallback != null) {
            ProgressResultListener listener = (ProgressResultListener) jobCreateCallback;
            listener.owner.postToActivity(new ErrorToastRunnable(listener));
        }
    }

    public void Result(Object obj) {
        Integer num = (Integer) obj;
        // For example, jobId 12 with result 40 calls SetJobLink(40, 12, ...), while jobId 0 with
        // result 40 only refreshes.
        if (this.jobId > 0) {
            FleetManager.SetJobLink(num, this.jobId, JobLink.LinkTypeId(JobLink.LinkType.parentOf), 0, new JobDeleteListener(this, num));
            return;
        }
        JobManager jobManager = this.owner;
        jobManager.refreshJobs(jobManager.filter, true, new JobLinkListener(this, num));
    }
}
