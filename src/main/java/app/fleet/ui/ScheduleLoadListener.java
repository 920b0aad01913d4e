/*
 * Refreshes StatusActivity's schedule list once schedules load. On success, runIfAlive reads the
 * schedules from the activity's service and gives them to scheduleListFragment with an index to
 * select. Failures are ignored and the list stays as it was.
 */
package app.fleet.ui;

import app.service.OrganizationService;
import app.ui.ScheduleListFragment;

import com.talvolia.activities.StatusActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

public class ScheduleLoadListener implements OrganizationService.VoidCallback {
    public final StatusActivity activity;

    public ScheduleLoadListener(StatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String s) {

    }

    @Override
    public void onSuccess() {
        this.activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                ArrayList<BWSchedule> schedules = ScheduleLoadListener.this.activity.getScheduleService().getSchedules();
                // The shared currentIndex is kept only while it fits the new list. Example: index
                // 2 with 3 schedules stays 2; index 4 with 3 schedules becomes 0; an empty list
                // always gets 0.
                ScheduleLoadListener.this.activity.scheduleListFragment.setSchedules(schedules, ScheduleListFragment.currentIndex >= 0 && ScheduleListFragment.currentIndex < schedules.size() ? ScheduleListFragment.currentIndex : 0);
            }
        });
    }
}
