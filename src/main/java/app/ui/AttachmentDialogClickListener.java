/*
 * Dialog button listener that is constructed with an attachments fragment; neither the constructor
 * nor onClick keeps or changes any state.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.fragments.AttachmentsFragment;

public class AttachmentDialogClickListener implements DialogInterface.OnClickListener {

    public AttachmentDialogClickListener(final AttachmentsFragment fragment)
    {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
