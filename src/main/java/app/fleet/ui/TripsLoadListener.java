/*
 * Callback for a schedule load on the trips screen. On success, it reads the loaded schedules on
 * the UI thread and hands them to the schedule list fragment with a starting index. Failure does
 * nothing.
 */
package app.fleet.ui;

import app.service.OrganizationService;
import app.ui.ScheduleListFragment;

import com.talvolia.activities.TripsActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

public class TripsLoadListener implements OrganizationService.VoidCallback {
  public final TripsActivity tripsActivity;

  public TripsLoadListener(TripsActivity tripsActivity) {
    this.tripsActivity = tripsActivity;
  }

  @Override
  public void onSuccess() {
    this.tripsActivity.runIfAlive(new Runnable() {
      @Override
      public void run() {
        // created is checked again inside the runnable because onDestroy may run between posting
        // and running it.
        if (TripsLoadListener.this.tripsActivity.created) {
          ArrayList<BWSchedule> schedules = TripsLoadListener.this.tripsActivity.getScheduleService().getSchedules();
          int currentIndex = 0;
          if (!schedules.isEmpty() && TripsLoadListener.this.tripsActivity.getSessionManager().canShowSchedules()) {
            int idx = ScheduleListFragment.currentIndex;
            int size = schedules.size();
            // The stored ScheduleListFragment.currentIndex is kept only when it is in range.
            // Example: with 3 schedules, a stored index of 2 stays 2, while 5 or -1 becomes 0. An
            // empty list, or schedules not being allowed, also gives 0.
            if (idx >= 0 && idx < size) {
              currentIndex = idx;
            }
            TripsLoadListener.this.tripsActivity.scheduleListFragment.setSchedules(schedules, currentIndex);
          } else {
            TripsLoadListener.this.tripsActivity.scheduleListFragment.setSchedules(schedules, 0);
          }
        }
      }
    });
  }


  @Override
  public void onFailure(String message) {

  }
}
