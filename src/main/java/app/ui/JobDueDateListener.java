/*
 * Handles a picked due date for the job shown in a JobFragment. It shows a loading state on the
 * detail row tagged by detailsTag(10), then sends the new timestamp through
 * FleetManager.UpdateJobDueDate with an UpdateJobDueDateListener wrapping the JobManager. The
 * progress callback hides the loading state, and on failure it also shows an error toast.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.view.Gravity;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;

import org.aaafoundation.fleet.R;

import app.core.TimeCallback;
import app.service.JobManager;
import app.service.UpdateJobDueDateListener;

public class JobDueDateListener implements TimeCallback {
    public final JobFragment jobFragment;

    public JobDueDateListener(JobFragment f) {
        jobFragment = f;
    }

    @Override
    public void onTimeSet(boolean isNull, final long timestamp) {
        // A cleared picker value is ignored: no update is sent and no loading state appears.
        if(isNull) return;

        final InfoItemTextFragment infoFragment =
                (InfoItemTextFragment)jobFragment.getChildFragmentManager().findFragmentByTag(jobFragment.detailsTag(10));

        // The row may not be present; every use of it is null-checked, so the update still goes
        // out without it.
        if(infoFragment != null) infoFragment.showLoading();

        final JobManager jobManager = jobFragment.getJobManager();
        final int jobId = jobFragment.job.getId();

        JobManager.ProgressCallback callback = new JobManager.ProgressCallback() {
            @Override
            public void onSuccess() {
                // Both outcomes go through postToActivity, which runs the view work on the
                // activity and drops it if the fragment has detached.
                jobFragment.postToActivity(new Runnable() {
                    @Override
                    public void run() {
                        if(infoFragment != null) infoFragment.hideLoading();
                    }});
            }

            @Override
            public void onFailure(@SuppressWarnings("unused") final String errMsg, @SuppressWarnings("unused") int errType) {
                jobFragment.postToActivity(new Runnable() {
                    @Override
                    public void run() {
                        if(infoFragment != null) infoFragment.hideLoading();
                        Toast toast = Toast.makeText(jobFragment.getActivity(),
                                jobFragment.getText(R.string.error),
                                Toast.LENGTH_LONG);
                        // The toast is centered, then moved 100 pixels down by the y offset.
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        };

        UpdateJobDueDateListener completionHandler =
                new UpdateJobDueDateListener(jobManager, jobId, timestamp, callback);

        com.mivaren.context.FleetManager.UpdateJobDueDate(jobId, timestamp, completionHandler);
    }
}
