/*
 * Handles the time picker result for a job's start time. On confirm it shows loading on a details
 * child fragment and sends the new time through FleetManager.UpdateJobStartTime. On both success
 * and failure it hides the loading state, and on failure it also shows an error toast. Both
 * outcomes run their UI work through the fragment's postToActivity.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.view.Gravity;
import android.widget.Toast;

import app.core.TimeCallback;
import app.service.JobManager;
import app.service.UpdateJobStartTimeListener;

import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.FleetManager;

import org.aaafoundation.fleet.R;

public class JobStartTimeCallback implements TimeCallback {
    public final JobFragment fragment;

    public JobStartTimeCallback(JobFragment f2) {
        fragment = f2;
    }

    @Override
    public void onTimeSet(boolean cancel, long startTime) {
        if (!cancel) {
            // The details child may be missing, so every use of it, including inside the posted
            // runnables, checks for null.
            final InfoItemTextFragment childFragment = (InfoItemTextFragment)fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(6));
            if (childFragment != null) {
                childFragment.showLoading();
            }
            JobManager m = fragment.getJobManager();
            // The job id is captured when the user confirms, so the request and its listener
            // target the job shown at that moment.
            final int jobId = fragment.job.getId();
            JobManager.ProgressCallback callback = new JobManager.ProgressCallback() {
                @Override
                public void onFailure(String reason, int errorCode) {
                    // The reason and error code are not shown; every failure gives the same
                    // generic error toast.
                    fragment.postToActivity(new Runnable() {
                        @Override
                        public void run() {
                            if (childFragment != null) {
                                childFragment.hideLoading();
                            }
                            Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
                            // The toast is centered and shifted 100 px below center.
                            toast.setGravity(Gravity.CENTER, 0, 100);
                            toast.show();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    fragment.postToActivity(new Runnable() {
                        @Override
                        public void run() {
                            if (childFragment != null) {
                                childFragment.hideLoading();
                            }
                        }
                    });
                }
            };
            FleetManager.UpdateJobStartTime(jobId, startTime, new UpdateJobStartTimeListener(m, jobId, startTime, callback));

        }
    }
}
