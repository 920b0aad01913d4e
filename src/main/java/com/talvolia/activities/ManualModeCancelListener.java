/*
 * Reverts the manual drive switch when the user declines the manual-mode confirmation dialog. It
 * sets the switch to the opposite of the requested state, so the switch shows the mode that is
 * still in effect.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.ui.ToggleButtonRowFragment;

public class ManualModeCancelListener implements DialogInterface.OnClickListener {
    public final ManualModeToggle mst;

    public ManualModeCancelListener(ManualModeToggle toggle) {
        this.mst = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ToggleButtonRowFragment mds = this.mst.settingsActivity.manualDriveSwitch;
        if (mds != null) {
            mds.setToggleState(!this.mst.enabled);
        }
    }
}
