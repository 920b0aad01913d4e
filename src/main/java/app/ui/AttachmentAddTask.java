/*
 * Adds an uploaded attachment to the owning fragment's attachment list, unless an entry with the
 * same id is already there, then redraws the list and shows a success toast.
 */
package app.ui;

import android.widget.Toast;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentUploadListener;

import org.aaafoundation.fleet.R;

public class AttachmentAddTask implements Runnable {
    public final AttachmentUploadListener owner;
    public final BWAttachment attachment;

    public AttachmentAddTask(AttachmentUploadListener owner, BWAttachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void run() {
        boolean exists = false;

        for (BWAttachment other : owner.fragment.attachments) {
            if (other.getId() == attachment.getId()) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            owner.fragment.attachments.add(attachment);
            owner.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }

        // The success toast appears even when the attachment was already listed and nothing was
        // added.
        Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.AddAttachmentSuccess), Toast.LENGTH_LONG).show();
    }
}
