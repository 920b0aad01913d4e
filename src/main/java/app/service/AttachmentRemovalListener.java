/*
 * Removes a deleted attachment from the cached jobs and then notifies the UI. On success it locks
 * jm.jobs, walks every job and calls removeAttachment(attachId) on each assignee, creator,
 * customer, dispatcher and vehicle identity whose id equals orgId. Afterwards it posts a
 * DeleteAttachmentRunnable to the callback's fragment. On failure no job is touched; only a
 * DeleteErrorRunnable is posted.
 */
package app.service;

import app.ui.AttachmentDeleteCallback;
import app.ui.DeleteAttachmentRunnable;
import app.ui.DeleteErrorRunnable;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;

/**
 * Removes an attachment from the identities of the cached jobs once the deletion succeeded.
 */
public class AttachmentRemovalListener implements CompletionListener {
    public final JobManager jm;
    public final int attachId;
    public final int orgId;
    public final JobManager.JobCreateListener callback;

    public AttachmentRemovalListener(JobManager jm, int attachId, int orgId, JobManager.JobCreateListener callback) {
        this.jm = jm;
        this.attachId = attachId;
        this.orgId = orgId;
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        // Holding the jobs list's monitor keeps other code that synchronizes on it from changing
        // the list during the walk.
        synchronized (jm.jobs) {
            for (BWJob job : jm.jobs) {
                for (BWHumanIdentity identity : job.getAssignees()) {
                    if (identity.getId() == orgId) {
                        identity.removeAttachment(attachId);
                    }
                }
                // Creator, customer and dispatcher identities are dereferenced without checks, so
                // each job is expected to carry all three.
                BWHumanIdentity creatorIdentity = job.getCreatorIdentity();
                if (creatorIdentity.getId() == orgId) {
                    creatorIdentity.removeAttachment(attachId);
                }
                BWHumanIdentity customerIdentity = job.getCustomerIdentity();
                if (customerIdentity.getId() == orgId) {
                    customerIdentity.removeAttachment(attachId);
                }
                BWHumanIdentity dispatcherIdentity = job.getDispatcherIdentity();
                if (dispatcherIdentity.getId() == orgId) {
                    dispatcherIdentity.removeAttachment(attachId);
                }
                // The vehicle identity is matched against the same orgId as the human identities.
                BWVehicleIdentity entityIdentity = job.getEntityIdentity();
                if (entityIdentity.getId() == orgId) {
                    entityIdentity.removeAttachment(attachId);
                }
            }
        }
        if (callback != null) {
            // The callback must be an AttachmentDeleteCallback or this cast throws
            // ClassCastException; its fragment routes the runnable to the activity.
            AttachmentDeleteCallback tmp = (AttachmentDeleteCallback)callback;
            tmp.fragment.postToActivity(new DeleteAttachmentRunnable(tmp));
        }
    }

    @Override
    public void OnFail(int code, String message) {
        // The failure code and message are not passed on; the UI only learns that the deletion
        // failed.
        if (callback != null) {
            AttachmentDeleteCallback tmp = (AttachmentDeleteCallback)callback;
            tmp.fragment.postToActivity(new DeleteErrorRunnable(tmp));
        }
    }
}
