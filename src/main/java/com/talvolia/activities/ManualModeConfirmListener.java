/*
 * Handles the positive button of the manual-mode confirmation dialog. It picks a monitoring state
 * from the requested switch value and the session's drive-monitoring flag, then starts the engine
 * in that state through SettingsActivity.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.core.ThreadChecks;
import app.core.UserSession;

public class ManualModeConfirmListener implements DialogInterface.OnClickListener {
    public final ManualModeToggle mst;

    public ManualModeConfirmListener(ManualModeToggle toggle) {
        this.mst = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThreadChecks.MonitoringState mode;

        // With drive monitoring enabled the plain MANUAL or AUTOMATIC state is used; otherwise the
        // FORCED variant is used, so monitoring off with the switch on gives MANUAL_FORCED.
        if (UserSession.getInstance(this.mst.settingsActivity).isDriveMonitoringEnabled()) {
            if (this.mst.enabled) {
                mode = ThreadChecks.MonitoringState.MANUAL;
            }
            else {
                mode = ThreadChecks.MonitoringState.AUTOMATIC;
            }
        }
        else if (this.mst.enabled) {
            mode = ThreadChecks.MonitoringState.MANUAL_FORCED;
        }
        else {
            mode = ThreadChecks.MonitoringState.AUTOMATIC_FORCED;
        }

        SettingsActivity.startEngineWithMode(this.mst.settingsActivity, mode);
    }
}
