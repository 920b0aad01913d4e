/*
 * Refreshes the schedules list through activity.runIfAlive once loading succeeds. A failed load
 * leaves the screen as it was.
 */
package app.fleet.ui;

import com.talvolia.activities.SchedulesActivity;
import app.service.OrganizationService;

public class SchedulesLoadListener implements OrganizationService.VoidCallback {
	public final SchedulesActivity activity;

	public SchedulesLoadListener(SchedulesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(String details) {
		//do nothing
	}

	@Override
	public void onSuccess() {
		activity.runIfAlive(new Runnable() {
			@Override
			public void run() {
                activity.refreshSchedules();
			}
		});
	}
}
