/*
 * Runs when the user flips the manual drive switch on the settings screen. If monitoring is not
 * active, it moves the switch back and shows an OK dialog saying monitoring must be started first.
 * Otherwise it shows a yes/no confirmation that names the target mode. ManualModeConfirmListener
 * handles yes and ManualModeCancelListener handles no, and both read this instance's
 * settingsActivity and enabled fields.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.ui.ToggleButtonRowFragment;
import app.core.ThreadChecks;

import app.common.util.helpers.DiagLog;

import app.util.AppUtils;

import org.aaafoundation.fleet.R;

public class ManualModeToggle implements Runnable {
    public final SettingsActivity settingsActivity;
    /**
     * The requested new switch position: true asks for manual detection and false for automatic.
     */
    public final boolean enabled;

    public ManualModeToggle(SettingsActivity a, boolean isChecked) {
        settingsActivity = a;
        enabled = isChecked;
    }

    @Override
    public void run() {

        if (!ThreadChecks.isMonitorActive((ThreadChecks.getMonitorMode(settingsActivity.getApplicationContext())))) {
            ToggleButtonRowFragment mds = settingsActivity.manualDriveSwitch;
            if (mds != null) {
                // The switch has already moved by the time this runs, so setting the inverse puts
                // it back where it was.
                mds.setToggleState(!this.enabled);
            }

            String title = settingsActivity.getResources().getString(R.string.drive_monitoring_start_monitoring_first);
            AppUtils.showOkDialog(settingsActivity,
                "",
                title,
                null
            );
            return;
        }

        DialogInterface.OnClickListener cl2;
        String title = settingsActivity.getResources().getString(R.string.please_confirm);
        // The mode name is inserted into the question, so turning the switch on asks about
        // switching to manual.
        String modeName = settingsActivity.getResources().getString(this.enabled ? R.string.manual : R.string.automatic);
        String body = settingsActivity.getResources().getString(R.string.do_you_want_switch_monitoring, modeName);
        // Only the switch to manual appends a paragraph saying no drive is detected until the user
        // starts one; both branches install the same confirm listener.
        if (this.enabled) {
            String m = settingsActivity.getResources().getString(R.string.no_drive_detected_until_started_by_you);
            body = DiagLog.appendSection(body, "\n\n")
                    .append(m)
                    .toString();
            cl2 = new ManualModeConfirmListener(this);
        } else {
            cl2 = new ManualModeConfirmListener(this);
        }
        // The cancel listener undoes the switch change if the user answers no.
        DialogInterface.OnClickListener cl = new ManualModeCancelListener(this);
        AppUtils.showYesNoDialog(settingsActivity, title, body, cl2, cl);
    }
}
