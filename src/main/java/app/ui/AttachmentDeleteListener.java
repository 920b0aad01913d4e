/*
 * Handles a click in the delete dialog by asking FleetManager to delete the fragment's attachment.
 * The fragment's attachment type picks the job delete call or the identity delete call. Both paths
 * pass the attachment id, the fragment's objectId and a removal listener. That listener wraps the
 * fragment's JobManager, the same two ids and an AttachmentDeleteCallback built from the fragment
 * and attachment.
 */
package app.ui;

import android.content.DialogInterface;

import app.service.JobManager;
import app.service.AttachmentRemovalListener;
import app.service.AttachmentRemoveListener;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsFragment;
import com.mivaren.context.FleetManager;

public class AttachmentDeleteListener implements DialogInterface.OnClickListener {
    public final AttachmentsFragment fragment;
    public final BWAttachment attachment;

    public AttachmentDeleteListener(AttachmentsFragment attachmentsFragment, BWAttachment bwAttachment) {
        fragment = attachmentsFragment;
        attachment = bwAttachment;
    }

    public void onClick( DialogInterface dialog, int which) {
        // A null attachment makes the click do nothing, so no request or callback is created.
        if (attachment != null) {
            final int attachmentId = attachment.getId();
            final AttachmentDeleteCallback callback = new AttachmentDeleteCallback(fragment, attachment);
            // Only eJob takes the job branch; every other AttachmentType is deleted through the
            // identity call.
            if (fragment.type == AttachmentsFragment.AttachmentType.eJob) {
                JobManager manager = fragment.getJobManager();
                int objectId = fragment.objectId;
                FleetManager.DeleteAttachmentJob(attachmentId, objectId, new AttachmentRemoveListener(manager, attachmentId, objectId, callback));
            }
            else {
                JobManager manager = fragment.getJobManager();
                int objectId = fragment.objectId;
                FleetManager.DeleteAttachmentIdentity(attachmentId, objectId, new AttachmentRemovalListener(manager, attachmentId, objectId, callback));
            }
        }
    }
}
