/*
 * Registered as activity lifecycle callbacks, it keeps a count of activities that are started but
 * not yet stopped. It also holds the resumed BaseTtActivity, which is cleared only when that same
 * activity pauses.
 */
package app.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.fleet.ui.BaseTtActivity;

/**
 * Tracks how many activities are started and which BaseTtActivity is currently resumed.
 */
public class ForegroundTracker implements AppService, Application.ActivityLifecycleCallbacks {

    /**
     * Incremented on each start and decremented on each stop, so it returns to 0 once every
     * started activity has stopped.
     */
    public int startedCount = 0;
    public BaseTtActivity foregroundActivity = null;

    /**
     * Running activities: started count
     */
    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (activity instanceof BaseTtActivity) {
            foregroundActivity = (BaseTtActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared by identity, so pauses of other activities, including ones that are not
        // BaseTtActivity, leave the reference set.
        if (activity == foregroundActivity) foregroundActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


}
