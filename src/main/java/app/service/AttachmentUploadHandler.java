/*
 * Handles the query result of an attachment upload for one job. The first returned Attachment is
 * wrapped in a BWAttachment, added to the matching job in the JobManager list and broadcast, and
 * then AttachmentAddTask is posted to the fragment's activity. An empty result or a failure posts
 * AddAttachmentErrorRunnable. The listener must be an AttachmentUploadListener.
 */
package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.AttachmentUploadListener;
import com.mivaren.context.Attachment;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import app.ui.AddAttachmentErrorRunnable;
import app.ui.AttachmentAddTask;

public class AttachmentUploadHandler implements QueryHandler {
    public final JobManager jobs;
    public final JobManager.JobUpdateListener listener;
    public final int jobId;

    public AttachmentUploadHandler(JobManager jobs, JobManager.JobUpdateListener listener, int jobId) {
        this.jobs       = jobs;
        this.listener   = listener;
        this.jobId      = jobId;
    }

    @Override
    public void OnFail(int error, String details) {
        if (listener == null) return;
        AttachmentUploadListener cb =
                (AttachmentUploadListener) listener;
        cb.fragment.postToActivity(new AddAttachmentErrorRunnable(cb));
    }

    @Override
    public void Result(Object result) {
        // The result must be an ArrayList; any other type fails this cast.
        ArrayList<Attachment> list = (ArrayList<Attachment>) result;

        // With no listener the whole result is dropped, including the job list update.
        if (listener != null) {
            if (list.size() > 0) {
                // Only the first attachment is used, and any further entries are ignored.
                Attachment ap = list.get(0);
                BWAttachment a = new BWAttachment(ap);

                // Iteration over jobs holds its lock, the same lock AttachmentRemoveListener
                // takes.
                synchronized (jobs.jobs) {
                    for (BWJob job : jobs.jobs) {
                        // There is no break, so every job with this id gets the same BWAttachment
                        // and its own broadcast.
                        if (job.getId() == jobId) {
                            job.addAttachment(a);
                            jobs.broadcastJobUpdate(jobId);
                        }
                    }
                }

                AttachmentUploadListener cb =
                        (AttachmentUploadListener) listener;
                cb.fragment.postToActivity(new AttachmentAddTask(cb, a));
            }
            else {
                AttachmentUploadListener cb =
                        (AttachmentUploadListener) listener;
                cb.fragment.postToActivity(new AddAttachmentErrorRunnable(cb));
            }
        }
    }
}
