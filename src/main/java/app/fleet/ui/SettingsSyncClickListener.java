/*
 * Dialog button handler that shows progress and then starts a sync-up, whose outcome
 * LogoutResultListener handles.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import app.service.ServiceFactory;
import app.service.SyncUpManager;

import com.talvolia.activities.SettingsActivity;

public class SettingsSyncClickListener implements DialogInterface.OnClickListener {

    public final SettingsActivity settingsActivity;

    public SettingsSyncClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sync up.
        settingsActivity.showProgress();
        ServiceFactory sl = settingsActivity.getServiceLocator();
        // Without a service locator it returns with no sync started and the progress indicator
        // still showing.
        if (sl == null)
            return;

        // Service 19 is the sync-up manager.
        final SyncUpManager syncUpManager = (SyncUpManager) sl.getService(19);
        syncUpManager.runSyncUp(new LogoutResultListener(settingsActivity));
    }
}
