/*
 * Turns job broadcasts into work on a job list fragment. A list update schedules a full refresh,
 * and a single-job update schedules a refresh of that job's row; both are posted through
 * postToActivity.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JobUpdateReceiver extends BroadcastReceiver {
    public final JobListFragment owner;

    public JobUpdateReceiver(JobListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals("com.talvolia.broadcast.JOB_LIST_UPDATE")) {
            owner.postToActivity(new RefreshRunnable(owner));
        }
        else if (action.equals("com.talvolia.broadcast.JOB_UPDATE")) {
            // A missing JOB_ID extra yields -1, which is passed on as is.
            int jobId = intent.getIntExtra("JOB_ID", -1);
            owner.postToActivity(new JobRowRefreshRunnable(owner, jobId));
        }
    }
}
