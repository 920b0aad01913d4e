/*
 * Job progress callback for the job list: when a progress update fails it shows a centered error
 * toast, and on success it does nothing.
 */
package app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import org.aaafoundation.fleet.R;

import app.fleet.ui.BaseTtActivity;
import app.service.JobManager;

public class ProgressErrorCallback extends JobManager.ProgressCallback {
    public final JobListAdapter owner;

    public ProgressErrorCallback(JobListAdapter a) {
        owner = a;
    }

    @Override
    public void onFailure(String message, int errCode) {
        // activityRef can give null once the activity is gone; then no toast is shown.
        BaseTtActivity activity = owner.activityRef.get();
        if (activity == null) {
            return;
        }

        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                // Read again inside the runnable because it runs later, when the activity may no
                // longer be available.
                Activity activity1 = owner.activityRef.get();
                if (activity1 == null) {
                    return;
                }

                Toast toast = Toast.makeText(activity1, activity1.getText(R.string.error_update_progress),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
            }
        });
    }

    @Override
    public void onSuccess() {

    }
}
