/*
 * Shows a long toast with the delete-attachment error text, taking both the context and the string
 * from the fragment held by the given AttachmentDeleteCallback.
 */
package app.ui;

import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class DeleteErrorRunnable implements Runnable {

    public final AttachmentDeleteCallback owner;

    public DeleteErrorRunnable(AttachmentDeleteCallback owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(
                owner.fragment.getActivity(),
                owner.fragment.getString(R.string.DeleteAttachmentError),
                Toast.LENGTH_LONG)
                .show();
    }
}
