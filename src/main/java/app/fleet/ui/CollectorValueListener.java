/*
 * Receives an integer count, writes its decimal text into the collector's count field and posts
 * the activity's delayed task, the same way the menu listeners react to their choices.
 */
package app.fleet.ui;

import app.core.IntValueCallback;

import com.talvolia.activities.CollectorActivity;

public class CollectorValueListener implements IntValueCallback
{
    public final CollectorActivity activity;

    public CollectorValueListener(CollectorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onValue(int value)
    {
        activity.countField.updateText(String.valueOf(value));
        CollectorActivity.postDelayedTask(activity);
    }
}
