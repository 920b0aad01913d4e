/*
 * Runs when the user flips the monitor drives switch. It maps the requested value, the session's
 * drive-monitoring flag and whether the engine is synchronized to a monitoring state. The three
 * plain states cancel any pending restart, start the engine directly and refresh the switch label.
 * The FORCED states are instead handed, through a MonitorModeCallback carrying that state, to a
 * MonitorToggleTask posted to the UI thread.
 */
package com.talvolia.activities;

import android.content.Context;

import app.core.ThreadChecks;
import app.core.UserSession;
import app.settings.MonitorToggleTask;

import com.talvolia.workers.MonitorModeWorker2;
import com.mivaren.context.Engine;

public class MonitorModeToggle implements Runnable {
    public final SettingsActivity activity;
    /**
     * The requested switch position: true turns monitoring on, false turns it off.
     */
    public final boolean add;

    public MonitorModeToggle(SettingsActivity activity, boolean isChecked) {
        this.activity = activity;
        this.add = isChecked;
    }

    @Override
    public void run() {
        ThreadChecks.MonitoringState mode;
        // With monitoring enabled, turning on gives AUTOMATIC and turning off gives a FORCED
        // state. With it disabled, turning on gives AUTOMATIC_FORCED and turning off gives plain
        // UNMONITORED or MUTED. A synchronized engine selects UNMONITORED over MUTED.
        if (UserSession.getInstance(activity).isDriveMonitoringEnabled()) {
            if (this.add)
                mode = ThreadChecks.MonitoringState.AUTOMATIC;
            else if (Engine.IsSynchronized())
                mode = ThreadChecks.MonitoringState.UNMONITORED_FORCED;
            else {
                mode = ThreadChecks.MonitoringState.MUTED_FORCED;
            }
        }
        else if (add) {
            mode = ThreadChecks.MonitoringState.AUTOMATIC_FORCED;
        } else if (Engine.IsSynchronized()) {
            mode = ThreadChecks.MonitoringState.UNMONITORED;
        } else {
            mode = ThreadChecks.MonitoringState.MUTED;
        }

        if (
            mode == ThreadChecks.MonitoringState.AUTOMATIC ||
            mode == ThreadChecks.MonitoringState.UNMONITORED ||
            mode == ThreadChecks.MonitoringState.MUTED
        ) {
            Context ctx = activity.getApplicationContext();

            // A pending restart is cancelled before the engine starts. The label is reset
            // afterwards because monitorStatusText includes the expiration time read from
            // MonitorModeWorker2.
            MonitorModeWorker2.cancelRestart(ctx);
            SettingsActivity.startEngineWithMode(activity, mode);

            if (activity.monitorDriveSwitch != null) {
                activity.monitorDriveSwitch.textView.setText(activity.monitorStatusText());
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
