/*
 * Shows a long toast with the add-attachment error text, using the listener's fragment both for
 * the activity and to look up the string resource.
 */
package app.ui;

import android.widget.Toast;

import com.talvolia.fragments.AttachmentUploadListener;

import org.aaafoundation.fleet.R;

public class AddAttachmentErrorRunnable implements Runnable {
    public final AttachmentUploadListener owner;

    public AddAttachmentErrorRunnable(AttachmentUploadListener result) {
        owner = result;
    }

    public void run() {
        Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
    }
}
