/*
 * Handles the result of a sync-up started before logging out from settings. On success it goes
 * straight to SettingsExitTask. On error it hides the progress indicator and asks the user: the
 * logout button still runs SettingsExitTask, while cancel leaves the activity as it is. Each step
 * is passed to runIfAlive on the settings activity.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import app.service.SyncUpManager;
import app.util.AppUtils;

import com.talvolia.activities.SettingsActivity;

import org.aaafoundation.fleet.R;

public class LogoutResultListener implements SyncUpManager.SyncUpListener {

    public final SettingsActivity settingsActivity;

    public LogoutResultListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onSuccess() {
        settingsActivity.runIfAlive(new SettingsExitTask(settingsActivity));
    }

    @Override
    public void onError(String err) {
        // The err text is not shown; the dialog always uses the fixed log_out_message string.
        settingsActivity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                settingsActivity.dismissProgress();
                // Ask the user whether to log out anyway.
                AppUtils.buildTwoButtonDialog(
                        settingsActivity,
                        settingsActivity.getResources().getString(R.string.warning),
                        settingsActivity.getResources().getString(R.string.log_out_message),
                        settingsActivity.getResources().getString(R.string.logout),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing logout here exits settings even though the sync
                                // reported an error.
                                settingsActivity.runIfAlive(new SettingsExitTask(settingsActivity));
                            }
                        },
                        settingsActivity.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //cancel
                            }
                        });
            }
        });
    }
}
