/*
 * Bundles the attachments fragment with the attachment being deleted for a JobManager job-create
 * callback, and DeleteErrorRunnable reads the fragment from here to show its error toast.
 */
package app.ui;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsFragment;

import app.service.JobManager;

public class AttachmentDeleteCallback implements JobManager.JobCreateListener {

    public final AttachmentsFragment fragment;
    public final BWAttachment attachment;

    public AttachmentDeleteCallback(AttachmentsFragment fragment, BWAttachment attachment){
        this.fragment = fragment;
        this.attachment = attachment;
    }
}
