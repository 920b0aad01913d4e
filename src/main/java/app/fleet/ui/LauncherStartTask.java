/*
 * Moves from the launch screen to the sign-up or login screen in a fresh task after marking the
 * application lifecycle ready.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SignUpOrLoginActivity;
import com.talvolia.common.BWApplication;

public final class LauncherStartTask implements Runnable
{
    public final LauncherActivity activity;

    public LauncherStartTask(LauncherActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LauncherActivity activity = this.activity;

        // force startup flag to true
        BWApplication app = (BWApplication)activity.getApplication();
        // Set before the next screen starts, so it is already true when SignUpOrLoginActivity
        // runs.
        app.lifecycleReady = true;

        Intent intent = new Intent(activity, SignUpOrLoginActivity.class);
        // Clearing the task leaves the sign-up screen as the only activity, so Back does not
        // return to the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

}
