/*
 * Replaces the launch screen with the identity extra fields screen in a fresh task, with no
 * transition animation.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.IdentityExtraFieldsActivity;
import com.talvolia.activities.LauncherActivity;

public final class IdentityExtraFieldsTask implements Runnable
{
    public final LauncherActivity activity;

    public IdentityExtraFieldsTask(LauncherActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final void run() {
        LauncherActivity activity = this.activity;

        // start Identity Fields screen from the launch screen
        Intent intent = new Intent(activity, IdentityExtraFieldsActivity.class);
        // Extra set to true under KeyDisplayFromLaunch for the target screen to read.
        intent.putExtra("KeyDisplayFromLaunch", true);
        // CLEAR_TASK with NEW_TASK empties the task, so the new screen is its only activity and
        // Back does not return to the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

}
