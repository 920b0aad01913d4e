/*
 * Reads all schedules in a read transaction, fills in their entries and organizations through
 * DatabaseService, and returns the list.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;

import java.util.List;

public class ScheduleLoader implements DatabaseService.ReadTransaction {
    public final DatabaseService store;
    public final boolean forceRefresh;

    public ScheduleLoader(DatabaseService store, boolean forceRefresh) {
        this.store = store;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public <T> T run() {
        // forceRefresh is passed straight through to listSchedules.
        List<BWSchedule> schedules = DatabaseService.scheduleDao.listSchedules(DatabaseService.database, forceRefresh, true);

        DatabaseService.applyScheduleEntries(this.store, schedules);
        DatabaseService.applyScheduleOrganizations(this.store, schedules);

        // Unchecked cast, so the caller must expect a List of BWSchedule.
        return (T) schedules;
    }
}
