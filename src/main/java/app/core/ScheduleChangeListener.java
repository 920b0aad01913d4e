package app.core;

import com.talvolia.datamodel.BWSchedule;

/**
 * Registers listener interest in learning of {@link BWSchedule} changes.
 */
public interface ScheduleChangeListener {

    /**
     * Notifies listener that the old {@code schedule} has been changed with the {@code newSchedule}.
     */
    void onScheduleChanged(BWSchedule schedule, BWSchedule newSchedule);
}
