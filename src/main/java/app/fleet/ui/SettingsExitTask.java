/*
 * Leaves settings after a logout: it hides progress, logs out through the application without a
 * completion callback, brings the launcher back to the top and finishes the settings screen.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SettingsActivity;

import org.aaafoundation.fleet.R;

public class SettingsExitTask implements Runnable
{
    public final SettingsActivity activity;

    public SettingsExitTask(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.dismissProgress();

        activity.getBwApplication().logout(null);

        Intent intent = new Intent(activity, LauncherActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a launcher already in the task and drops the activities
        // above it instead of stacking a new launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }


}
