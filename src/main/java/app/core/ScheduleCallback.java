/*
 * Callback interface handed a single BWSchedule when one is selected.
 */
package app.core;

import com.talvolia.datamodel.BWSchedule;

public interface ScheduleCallback {

  public void onScheduleSelected(final BWSchedule schedule);
}
