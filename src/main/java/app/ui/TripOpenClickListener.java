/*
 * Click handler for a job row that fetches the job's telematics event and opens the trip details
 * for it. It shows progress, then asks ActivityManager for the event with a TelematicsEventHandler
 * wrapping the trip service from the service locator and a listener. When the event arrives, the
 * listener gets the activity again from the adapter's weak reference, runs the UI work through
 * runIfAlive, dismisses progress and then shows an error toast for a null event or starts
 * TripDetailsActivity with the trip id and the event id.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.fleet.ui.BaseTtActivity;
import app.service.TelematicsEventHandler;
import app.service.TripService;

import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.TelematicsEvent;

import org.aaafoundation.fleet.R;

public class TripOpenClickListener implements View.OnClickListener {

    public final JobListAdapter owner;
    public final JobListAdapter.ViewHolder holder;

    public TripOpenClickListener(JobListAdapter owner, JobListAdapter.ViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The adapter holds the activity weakly; once the activity is gone the tap does nothing.
        BaseTtActivity activity = owner.activityRef.get();
        if (activity == null) {
            return;
        }

        BWJob job = holder.job;
        // A row with no bound job ignores taps and shows no progress.
        if (job == null) {
            return;
        }

        // The event id is captured here and sent in the intent alongside the trip id read from the
        // event.
        long eventId = job.getTelematicsEventId();
        activity.showProgress();

        TripService tripService = (TripService)activity.getServiceLocator().getService(16);
        TripService.TelematicsListener listener = new TripService.TelematicsListener() {
            @Override
            public void onEvent(final TelematicsEvent event) {
                // The event may arrive after the activity is gone, so the reference is checked
                // again before any UI work.
                BaseTtActivity activity = owner.activityRef.get();
                if (activity == null) {
                    return;
                }

                activity.runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // The reference is checked once more inside the runnable, since it can run
                        // later than onEvent.
                        BaseTtActivity activity = owner.activityRef.get();
                        if (activity == null) {
                            return;
                        }

                        activity.dismissProgress();

                        // A null event still dismisses progress first and then shows only the
                        // error toast.
                        if (event == null) {
                            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(activity, TripDetailsActivity.class);
                            intent.putExtra("KEY_TRIP_ID", event.getTripId());
                            intent.putExtra("KEY_EVENT_ID", eventId);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    }
                });
            }
        };

        ActivityManager.GetTelematicsEvent(eventId, new TelematicsEventHandler(tripService, listener));
    }
}
