/*
 * Closes the progress dialog once a launch request from the settings screen ends, with all work
 * passed to settingsActivity.runIfAlive. On success it either restarts into LauncherActivity or,
 * when no new task is wanted, sets the monitor and manual drive switches from ThreadChecks using
 * the stored MonitoringState. On failure it shows an OK dialog with the launch error text.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SettingsActivity;
import app.core.ThreadChecks;
import app.ui.ToggleButtonRowFragment;
import com.mivaren.context.CompletionListener;

import org.aaafoundation.fleet.R;

public class LauncherCompletionListener implements CompletionListener {
    public final SettingsActivity settingsActivity;
    public final androidx.appcompat.app.AlertDialog progressDialog;
    public final boolean launchNewTask;
    public final ThreadChecks.MonitoringState resultCallback;

    public LauncherCompletionListener(SettingsActivity activity, androidx.appcompat.app.AlertDialog progressDialog, boolean launchNewTask, ThreadChecks.MonitoringState returnTarget) {
        settingsActivity = activity;
        this.progressDialog = progressDialog;
        this.launchNewTask = launchNewTask;
        this.resultCallback = returnTarget;
    }


    @Override
    public void OnSuccess() {
        settingsActivity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();

                // Zero enter and exit animations make the move to the launcher look immediate, and
                // finishing closes the settings screen behind it.
                if (launchNewTask) {
                    settingsActivity.startActivity(
                            new Intent(settingsActivity, LauncherActivity.class));
                    settingsActivity.overridePendingTransition(0, 0);
                    settingsActivity.finish();
                } else {
                    ToggleButtonRowFragment topSwitch = settingsActivity.monitorDriveSwitch;
                    // Either switch may be absent, so each one is updated only when its fragment
                    // reference is non-null.
                    if (topSwitch != null)
                        topSwitch.setToggleState(ThreadChecks.isMonitoringOn(resultCallback));
                    topSwitch = settingsActivity.manualDriveSwitch;
                    if (topSwitch != null)
                        topSwitch.setToggleState(ThreadChecks.isManualOn(resultCallback));
                }
            }
        });
    }

    @Override
    public void OnFail(int code, String description) {
        settingsActivity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                // The title and message come from string resources, and no listener is passed for
                // the dialog's button.
                app.util.AppUtils.showOkDialog(settingsActivity,
                        settingsActivity.getResources().getString(R.string.error),
                        settingsActivity.getResources().getString(R.string.launch_error),
                        null
                );
            }
        });
    }

}
