/*
 * Handles a picked end time for the job shown in a JobFragment. It marks the detail row tagged by
 * detailsTag(7) as loading and sends the timestamp through FleetManager.UpdateJobEndTime with an
 * UpdateJobEndTimeListener wrapping the JobManager. The callback clears the loading state on
 * either outcome and adds an error toast on failure.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;

import android.view.Gravity;

import org.aaafoundation.fleet.R;

import app.core.TimeCallback;
import app.service.JobManager;
import app.service.UpdateJobEndTimeListener;

public class JobEndTimeListener implements TimeCallback {
    public final JobFragment jobFragment;

    public JobEndTimeListener(JobFragment f) {
        jobFragment = f;
    }

    @Override
    public void onTimeSet(boolean isNull, final long timestamp) {
        // A cleared picker value sends nothing and leaves the row untouched.
        if(isNull) return;

        final InfoItemTextFragment infoFragment =
                (InfoItemTextFragment)jobFragment.getChildFragmentManager().findFragmentByTag(jobFragment.detailsTag(7));

        // The detail row may be absent; each access is null-checked, and the update is sent
        // regardless.
        if(infoFragment != null) infoFragment.showLoading();

        final JobManager jobManager = jobFragment.getJobManager();
        final int jobId = jobFragment.job.getId();

        JobManager.ProgressCallback callback = new JobManager.ProgressCallback() {
            @Override
            public void onSuccess() {
                // Callbacks go through postToActivity, so view updates run on the activity and are
                // skipped once the fragment has detached.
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
                        // Shown centered and shifted 100 pixels down, matching the due-date error
                        // toast.
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        };

        UpdateJobEndTimeListener completionHandler =
                new UpdateJobEndTimeListener(jobManager, jobId, timestamp, callback);

        com.mivaren.context.FleetManager.UpdateJobEndTime(jobId, timestamp, completionHandler);
    }

    }
