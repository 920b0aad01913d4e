/*
 * After schedules load, fills the score screen's schedule list and takes the organization id from
 * the selected schedule. It then applies the cached report from the ScoreReportService for that id
 * and calls ScoreFragment.loadReport. Failures are ignored, and a paused screen skips the whole
 * update.
 */
package app.fleet.ui;

import com.talvolia.activities.ScoreActivity;
import com.talvolia.datamodel.BWSchedule;
import app.ui.ScheduleListFragment;
import app.service.OrganizationService;
import app.service.ScoreReportService;

import java.util.ArrayList;

public class ScoreLoadListener implements OrganizationService.VoidCallback {
	public final ScoreActivity activity;

	public ScoreLoadListener(ScoreActivity activity) {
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
				if (activity.paused) {
					return;
				}

				ArrayList<BWSchedule> schedules = activity.getScheduleService().getSchedules();
				if ((schedules.isEmpty()) || !activity.getSessionManager().canShowSchedules()) {
					//no schedule to pick from: use the first entry and no organization
					activity.scheduleListFragment.setSchedules(schedules, 0);
					// The report is then applied with organization id 0.
					activity.orgId = 0;
				} else {

					// The shared static currentIndex is kept only when it is a valid position. For
					// example, index 5 with 3 schedules, or an index of -1, falls back to 0.
					int currentItem = ScheduleListFragment.currentIndex < 0 || ScheduleListFragment.currentIndex >= schedules.size() ? 0 : ScheduleListFragment.currentIndex;
					activity.scheduleListFragment.setSchedules(schedules, currentItem);
					BWSchedule item = schedules.get(currentItem);
					activity.orgId = item.getOrgId();
				}


				activity.scoreFragment.applyReport(((ScoreReportService) activity.getServiceLocator().getService(27)).getCachedReport(), activity.orgId);
				app.ui.ScoreFragment.loadReport(activity.scoreFragment);
			}
		});
	}
}
