/*
 * Handles the result of a fleet refresh for FleetsActivity: a failure hides progress and shows the
 * error text in an OK dialog, and success hides progress and re-initialises the screen from the
 * activity's service locator.
 */
package app.fleet.ui;

import app.service.OrganizationService;
import app.util.AppUtils;

import com.talvolia.activities.FleetsActivity;

import org.aaafoundation.fleet.R;

/**
 * Listener for the fleet refresh
 */
public class FleetRefreshListener implements OrganizationService.VoidCallback
{
    /**
     * Redisplays the current fleet after a refresh. Both outcomes go through runIfAlive first.
     */
    public final FleetsActivity activity;

    public FleetRefreshListener(FleetsActivity activity)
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
                // Running initWithServices again makes the screen reread data after the refresh.
                activity.initWithServices(activity.getServiceLocator());
            }
        });
    }
}
