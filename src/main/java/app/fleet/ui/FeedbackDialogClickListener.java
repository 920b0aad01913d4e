package app.fleet.ui;

import android.content.DialogInterface;

import com.talvolia.activities.FeedbackActivity;

/**
 * Feedback dialog button handler that does nothing. The dialog closes on its own.
 */
public class FeedbackDialogClickListener implements DialogInterface.OnClickListener
{

    public FeedbackDialogClickListener(FeedbackActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // nothing to do except to close the dialog.
    }


}
