/*
 * Handles the result of a leave-fleet request for FleetsActivity. Either outcome hides the
 * progress indicator and shows an OK dialog. A failure shows the service's error text. Success
 * shows a congratulation and, once OK is pressed, goes back from the fleets screen with a slide
 * transition.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import app.service.OrganizationService;
import app.util.AppUtils;

import com.talvolia.activities.FleetsActivity;

import org.aaafoundation.fleet.R;

/**
 * Listener for leaving a fleet
 */
public class FleetLeaveListener implements OrganizationService.VoidCallback
{
    /**
     * Both outcomes go through runIfAlive before touching progress or showing dialogs.
     */
    public final FleetsActivity activity;

    public FleetLeaveListener(FleetsActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onFailure(final String error)
    {
        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                // No click listener is passed, so OK only closes the dialog.
                AppUtils.showOkDialog(activity,
                        activity.getResources().getString(R.string.something_went_wrong),
                             error, null);
            }
        });

    }

    @Override
    public void onSuccess()
    {
        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                AppUtils.showOkDialog(activity,
                        activity.getResources().getString(R.string.congratulations),
                        activity.getResources().getString(R.string.successfully_left_fleet),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Leaving happens only after the user acknowledges the dialog;
                                // calling overridePendingTransition right after onBackPressed sets
                                // the slide animation for that exit.
                                activity.onBackPressed();
                                activity.overridePendingTransition(R.anim.left_slide_in,
                                        R.anim.right_slide_out);
                            }
                        });
            }
        });
    }
}
