/*
 * Replaces the launch screen with the launch error screen, passing the error description under the
 * ErrorDescKey extra. The task is cleared so the error screen stands alone, and the switch has no
 * animation.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.LaunchErrorActivity;
import com.talvolia.activities.LauncherActivity;

public final class LauncherErrorTask implements Runnable
{
    public final LauncherActivity activity;
    public final String errorDescription;

    public LauncherErrorTask(LauncherActivity activity, String desc)
    {
        this.activity = activity;
        this.errorDescription = desc;
    }

    @Override
    public final void run() {
        LauncherActivity activity = this.activity;
        String err = this.errorDescription;
        Intent intent = new Intent(activity, LaunchErrorActivity.class);
        // The description is passed through unchanged, including null.
        intent.putExtra("ErrorDescKey", err);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
