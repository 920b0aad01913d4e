/*
 * Deletes a schedule row and its entries inside a write transaction, matching on organization id
 * and the suggested flag. It returns true only when the schedule row was removed and, if any
 * entries existed, at least one entry row was removed too.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWSchedule;

import java.util.List;

public class ScheduleDeleteTask implements DatabaseService.WriteTransaction {
    public final BWSchedule schedule;

    public ScheduleDeleteTask(DatabaseService store, BWSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean execute() {
        boolean result = false;

        SQLiteDatabase database = DatabaseService.database;
        // The suggested flag is stored as an integer, so true becomes "1" and false "0"; orgId 7
        // with suggested true gives {"7", "1"}.
        String[] scheduleArgs = new String[]{
                String.valueOf(schedule.getOrgId()),
                String.valueOf(schedule.getSuggested() ? 1 : 0)
        };
        // When no schedule row matches, entries are left alone and false is returned.
        boolean deleted = database.delete("schedule", "orgId = ? AND suggested = ?", scheduleArgs) > 0;

        if (deleted) {
            int orgId = schedule.getOrgId();
            int suggested = schedule.getSuggested() ? 1 : 0;
            // Entries are listed after the schedule row is gone, using the same org id and flag.
            List<?> entries = DatabaseService.scheduleEntryDao.listEntries(database,
                    orgId,
                    suggested != 0);

            result = true;

            // Existing entries of the schedule have to be deleted too
            if (!entries.isEmpty()) {
                if (database.delete("scheduleEntry",
                        "scheduleOrgId = ? AND scheduleSuggested = ?",
                        new String[]{String.valueOf(orgId), String.valueOf(suggested)}) <= 0) {
                    // If entries existed but none could be deleted, the result turns false even
                    // though the schedule row is already removed.
                    result = false;
                }
            }
        }

        return result;
    }
}
