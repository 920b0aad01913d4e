package app.ui;

import android.widget.Toast;

import com.talvolia.fragments.AttachmentsFragment$AddAttachment$Upload$Result;

import org.aaafoundation.fleet.R;

public class AddAttachmentErrorRunnable implements Runnable {
    public final AttachmentsFragment$AddAttachment$Upload$Result owner;

    public AddAttachmentErrorRunnable(AttachmentsFragment$AddAttachment$Upload$Result result) {
        owner = result;
    }

    /**
     * The fragment must still be attached, because getString throws otherwise.
     */
    public void run() {
        Toast.makeText(owner.outer2.outer1.fragment.getActivity(), owner.outer2.outer1.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
    }
}
