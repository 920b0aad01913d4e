/*
 * Write transaction that stores one schedule and its seven daily entries. It refuses schedules
 * whose organization is not in the database. It then upserts the schedule row, keyed by
 * organization id and suggested flag, and saves Monday to Sunday through the entry DAO. The result
 * is true only when every write succeeded.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWSchedule;

import app.core.TimeZoneUtils;
import app.db.ScheduleColumns;

public class ScheduleSaveTask implements DatabaseService.WriteTransaction {

    public final BWSchedule schedule;
    public final int synced;

    public ScheduleSaveTask(DatabaseService service, BWSchedule schedule, int synced) {
        this.schedule = schedule;
        this.synced = synced;
    }

    @Override
    public boolean execute() {
        // Without a stored organization nothing is written and false is returned.
        if(DatabaseService.organizationDao.findById(DatabaseService.database, schedule.getOrgId())==null) {
            return false;
        } else {
            SQLiteDatabase database = DatabaseService.database;
            schedule.getOrgId();
            if (schedule.getState() != BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
                schedule.getState();
            }
            ContentValues values = new ContentValues();
            values.put("orgId", schedule.getOrgId());
            // Booleans are stored as 1 or 0, and the lookup arguments below use the same encoding
            // so the key matches.
            values.put("suggested", schedule.getSuggested() ? 1 : 0);
            values.put("label", schedule.getLabel());
            values.put("timeZone", TimeZoneUtils.serialize(schedule.getTimeZone()));
            values.put("synced", synced);
            // State is stored as its enum ordinal, so reordering the enum constants changes the
            // meaning of rows already stored.
            values.put("state", schedule.getState().ordinal());
            // update the existing row for this organization/suggested pair, otherwise insert a new one
            Cursor cursor = database.query("schedule", ScheduleColumns.columns, "orgId = ? AND suggested = ?",
                    new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}, null, null, null);
            // Only the row count is needed to choose between update and insert, so the cursor is
            // closed at once.
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            // An update succeeds if it touched at least one row; an insert succeeds unless it
            // returns -1, the SQLite failure value.
            boolean ok = exists
                    ? database.update("schedule", values, "orgId = ? AND suggested = ?",
                    new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}) > 0
                    : database.insert("schedule", null, values) != -1L;
            // The && short-circuits, so once a day fails to save, the later days are not
            // attempted.
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getMonday());
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getTuesday());
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getWednesday());
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getThursday());
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getFriday());
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getSaturday());
            ok = ok && DatabaseService.scheduleEntryDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getSunday());
            return ok;
        }
    }
}
