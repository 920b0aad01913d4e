/*
 * Handles the start time picked for a job. Unless the picker was cancelled, it shows a loading
 * indicator on the job fragment's start time item and sends the timestamp in seconds through
 * FleetManager.UpdateJobStartTimeEstimate, wrapped in a JobStartTimeListener. Either outcome posts
 * a runnable that hides the indicator, and failure also shows a generic error toast.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.view.Gravity;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.FleetManager;

import org.aaafoundation.fleet.R;

import app.core.TimeCallback;
import app.service.JobManager;
import app.service.JobStartTimeListener;

public class UpdateStartTimeListener implements TimeCallback {

    public final JobFragment owner;

    public UpdateStartTimeListener(JobFragment owner){
        this.owner = owner;
    }

    @Override
    public void onTimeSet(boolean cancelled, long timestampSeconds) {
        if (cancelled) {
            // do nothing since the user did not specify a start time
            return;
        }
        // The item is found by the tag that owner.detailsTag(8) returns. If it is missing, the
        // update is still sent and only the indicator handling is skipped.
        InfoItemTextFragment startTimeFrag = (InfoItemTextFragment) owner.getChildFragmentManager().findFragmentByTag(owner.detailsTag(8));
        if (startTimeFrag != null) {
            startTimeFrag.showLoading();
        }

        JobManager jobManager = owner.getJobManager();
        int id = owner.job.getId();
        // Both results change views only inside runnables passed to owner.postToActivity, never
        // directly in the callback.
        JobManager.ProgressCallback progressListener = new JobManager.ProgressCallback() {
            @Override
            public void onSuccess() {
                // remove the spinner...
                owner.postToActivity(new Runnable() {
                    @Override
                    public void run() {
                        if (startTimeFrag != null) {
                            startTimeFrag.hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message, int duration) {
                owner.postToActivity(new Runnable() {
                    @Override
                    public void run() {
                        if (startTimeFrag != null) {
                            startTimeFrag.hideLoading();
                        }
                        // pop up a generic error
                        final Toast toast = Toast.makeText(
                                owner.getActivity(),
                                owner.getText(R.string.error),
                                Toast.LENGTH_LONG);
                        // The toast is centred and then shifted 100 pixels vertically from the
                        // centre.
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        };
        // The listener receives the job manager, the job id and the same timestamp along with the
        // progress callback that reports back here.
        FleetManager.UpdateJobStartTimeEstimate(id, timestampSeconds,
                new JobStartTimeListener(jobManager, id, timestampSeconds, progressListener));
    }

}
