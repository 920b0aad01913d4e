/*
 * Reports a failed job update. The activity comes from the handler's activityRef; when get()
 * returns null nothing happens. Otherwise the progress indicator is dismissed and a short
 * something_went_wrong toast is shown.
 */
package app.fleet.ui;

import android.widget.Toast;

import com.talvolia.activities.JobDetailActivity;

import org.aaafoundation.fleet.R;

public class JobDetailToastRunnable implements Runnable {
    public final JobDetailActivity.UpdateHandler.Callback activityRef;

    public JobDetailToastRunnable(JobDetailActivity.UpdateHandler.Callback activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void run() {
        JobDetailActivity activity = (JobDetailActivity) this.activityRef.handler.activityRef.get();
        if (activity == null) {
            return;
        }
        activity.dismissProgress();
        Toast.makeText(activity, activity.getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
