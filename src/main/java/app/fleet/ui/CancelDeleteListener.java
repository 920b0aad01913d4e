package app.fleet.ui;

import android.content.DialogInterface;

import com.talvolia.activities.AddPhoneActivity;

/**
 * Cancel action of the delete confirmation. The activity argument is not kept.
 */
public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public CancelDeleteListener(AddPhoneActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
