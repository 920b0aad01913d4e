package com.talvolia.activities;

import android.content.Context;

import app.core.ThreadChecks;
import app.core.UserSession;
import app.settings.MonitorToggleTask;

import com.talvolia.workers.MonitorModeWorker2;
import com.mivaren.context.Engine;

public class MonitorModeToggle implements Runnable {
    public final SettingsActivity activity;
    public final boolean add;

    public MonitorModeToggle(SettingsActivity activity, boolean isChecked) {
        this.activity = activity;
        this.add = isChecked;
    }

    /**
     * Chosen mode per case. With drive monitoring enabled: on gives AUTOMATIC, and off gives
     * UNMONITORED_FORCED when the engine is synchronized or MUTED_FORCED when not. With it
     * disabled: on gives AUTOMATIC_FORCED, and off gives UNMONITORED or MUTED in the same way.
     */
    @Override
    public void run() {
        ThreadChecks.MonitorMode mode;
        if (UserSession.getInstance(activity).isDriveMonitoringEnabled()) {
            if (this.add)
                mode = ThreadChecks.MonitorMode.AUTOMATIC;
            else if (Engine.IsSynchronized())
                mode = ThreadChecks.MonitorMode.UNMONITORED_FORCED;
            else {
                mode = ThreadChecks.MonitorMode.MUTED_FORCED;
            }
        }
        else if (add) {
            mode = ThreadChecks.MonitorMode.AUTOMATIC_FORCED;
        } else if (Engine.IsSynchronized()) {
            mode = ThreadChecks.MonitorMode.UNMONITORED;
        } else {
            mode = ThreadChecks.MonitorMode.MUTED;
        }

        if (
            mode == ThreadChecks.MonitorMode.AUTOMATIC ||
            mode == ThreadChecks.MonitorMode.UNMONITORED ||
            mode == ThreadChecks.MonitorMode.MUTED
        ) {
            Context ctx = activity.getApplicationContext();

            // A pending restart is cancelled before a non-forced mode starts, so the restart
            // cannot override the new mode.
            MonitorModeWorker2.cancelRestart(ctx);
            SettingsActivity.startEngineWithMode(activity, mode);

            // The switch title is refreshed because the expiration suffix may have changed.
            if (activity.monitorDriveSwitch != null) {
                activity.monitorDriveSwitch.titleText.setText(activity.monitorStatusText());
            }
        }
        else {
            // forced modes go through the task that handles the restart
            boolean restart = !this.add;
            MonitorModeCallback cb = new MonitorModeCallback(this, mode);
            if (activity != null) {
                Context ctx = activity.getApplicationContext();
                activity.runOnUiThread( new MonitorToggleTask(activity, ctx, restart, cb));
            }
        }
    }
}
