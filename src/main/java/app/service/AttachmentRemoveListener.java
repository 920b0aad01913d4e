/*
 * Completes an attachment deletion. On success it removes the attachment from the first job in the
 * JobManager list whose id matches, broadcasts that job's update and posts
 * DeleteAttachmentRunnable to the fragment's activity. On failure it posts DeleteErrorRunnable
 * instead. The callback must be an AttachmentDeleteCallback; a null callback skips only the UI
 * step.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.mivaren.context.CompletionListener;

import app.ui.AttachmentDeleteCallback;
import app.ui.DeleteAttachmentRunnable;
import app.ui.DeleteErrorRunnable;

public class AttachmentRemoveListener implements CompletionListener {
    public final JobManager.JobCreateListener callback;
    public final int attachmentIndex;
    public final int jobId;
    public final JobManager jobs;

    public AttachmentRemoveListener(JobManager jobs, int attachmentIndex, int jobId, JobManager.JobCreateListener callback) {
        this.jobs               = jobs;
        this.jobId              = jobId;
        this.callback           = callback;
        this.attachmentIndex    = attachmentIndex;
    }

    @Override
    public void OnFail(int error, String details) {
        if (callback != null) {
            AttachmentDeleteCallback cb = (AttachmentDeleteCallback) callback;
            cb.fragment.postToActivity(new DeleteErrorRunnable(cb));
        }
    }

    @Override
    public void OnSuccess() {
        // Same lock as AttachmentUploadHandler uses while iterating jobs.
        synchronized (jobs.jobs) {
            for (BWJob job : jobs.jobs) {
                if (job.getId() == jobId) {
                    // The caller passes the attachment's id, which removeAttachment looks for.
                    job.removeAttachment(attachmentIndex);
                    // The update is broadcast while the jobs lock is still held.
                    jobs.broadcastJobUpdate(jobId);
                    break;
                }
            }
        }
        // The UI is notified only after the lock has been released.
        if (callback != null) {
            AttachmentDeleteCallback cb = (AttachmentDeleteCallback) callback;
            cb.fragment.postToActivity(new DeleteAttachmentRunnable(cb));
        }
    }
}
