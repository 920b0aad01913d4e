/*
 * Applies a newly picked estimated end time to the job shown in a JobFragment. It shows a loading
 * state on one details child fragment, then sends the time through FleetManager with a listener
 * that wraps the job manager. When the result comes back, it posts to the activity to hide the
 * loading state, adding a centered error toast on failure.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.view.Gravity;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.FleetManager;

import org.aaafoundation.fleet.R;

import app.core.TimeCallback;
import app.service.EndTimeEstimateListener;
import app.service.JobManager;

public class JobEndTimeUpdater implements TimeCallback
{
    public final JobFragment fragment;

    public JobEndTimeUpdater(JobFragment jobInfoFragment)
    {
        fragment = jobInfoFragment;
    }

    @Override
    public void onTimeSet(boolean cleared, long dueTime)
    {
        // A cleared picker result makes no request.
        if (cleared)
        {
            return;
        }

        // Finds the child by the tag the fragment builds from 9. It may be absent, so every later
        // use checks for null, including inside the posted runnables.
        final InfoItemTextFragment infoFragment = (InfoItemTextFragment) fragment.getChildFragmentManager()
                                                                                 .findFragmentByTag(fragment.detailsTag(9));

        if (infoFragment != null)
        {
            infoFragment.showLoading();
        }

        JobManager jobManager = fragment.getJobManager();
        final JobManager.ProgressCallback progressCallback = new JobManager.ProgressCallback()
        {
            @Override
            public void onFailure(String s, int errCode)
            {
                // error callback
                fragment.postToActivity(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (infoFragment != null)
                        {
                            infoFragment.hideLoading();
                        }

                        // Show generic error on screen.
                        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
                        // Centered on screen, shifted 100 pixels down from the middle.
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }

            @Override
            public void onSuccess()
            {
                fragment.postToActivity(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (infoFragment != null)
                        {
                            infoFragment.hideLoading();
                        }
                    }
                });
            }
        };

        // The id is read once, so the request and the listener get the same job id.
        int jobId = fragment.job.getId();
        FleetManager.UpdateJobEndTimeEstimate(jobId, dueTime, new EndTimeEstimateListener(jobManager, jobId, dueTime, progressCallback));
    }
}
