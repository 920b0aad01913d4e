/*
 * Dialog click listener whose handler takes no action for any button.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import com.talvolia.activities.StatusActivity;

public class StatusClickIgnorer implements DialogInterface.OnClickListener {
    public StatusClickIgnorer(StatusActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
