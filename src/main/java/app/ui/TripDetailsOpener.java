/*
 * Handles the result of a telematics event lookup from a job screen. On the activity it dismisses
 * the progress indicator. It then shows an error toast when no event came back, or otherwise opens
 * trip details for the event's trip and the stored event id with a slide transition.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.talvolia.activities.TripDetailsActivity;
import com.mivaren.context.TelematicsEvent;

import org.aaafoundation.fleet.R;

import app.fleet.ui.BaseTtActivity;
import app.service.TripService;

public class TripDetailsOpener implements TripService.TelematicsListener {
    public final JobFragment fragment;
    public final long eventId;

    public TripDetailsOpener(JobFragment fragment, long eventId) {
        this.fragment = fragment;
        this.eventId = eventId;
    }

    @Override
    public void onEvent(final TelematicsEvent event) {
        fragment.postToActivity(new Runnable() {
            @Override
            public void run() {

                Activity activity = fragment.getActivity();
                // With no activity attached, the result is dropped and the progress indicator is
                // not dismissed.
                if (activity == null) {
                    return;
                }

                // The cast needs the host to be a BaseTtActivity; any other activity throws
                // ClassCastException.
                BaseTtActivity ttActivity = (BaseTtActivity) activity;
                ttActivity.dismissProgress();

                if (event == null) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent tripInfoIntent = new Intent(activity, TripDetailsActivity.class);
                    tripInfoIntent.putExtra("KEY_TRIP_ID", event.getTripId());
                    tripInfoIntent.putExtra("KEY_EVENT_ID", eventId);
                    activity.startActivity(tripInfoIntent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        });

    }
}
