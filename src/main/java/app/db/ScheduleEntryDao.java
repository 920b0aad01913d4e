/*
 * Stores per-day schedule entries for an organization, kept apart by whether the schedule is the
 * suggested one. listEntries returns every row for an org and flag pair. saveEntry inserts or
 * updates the row for one day of that pair, so writes made through it keep at most one row per
 * day.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWScheduleEntry;

import java.util.ArrayList;

public class ScheduleEntryDao {

    /**
     * Returns an empty list when no rows match, and rows come in query order because no ordering
     * is given. The org and flag columns are not read back because they equal the arguments.
     */
    public ArrayList<BWScheduleEntry> listEntries(SQLiteDatabase db, int organizationId, boolean isSuggestedOrg) {

        ArrayList<BWScheduleEntry> entries = new ArrayList<>();
        Cursor cursor = db.query(
                "scheduleEntry",
                ScheduleEntryColumns.columns,
                ScheduleEntryColumns.SCHEDULE_ORG + " = ?" + " AND " + ScheduleEntryColumns.SCHEDULE_SUGGESTED + " = ?",
                new String[]{String.valueOf(organizationId), String.valueOf(isSuggestedOrg ? 1 : 0)},
                null, null, null);
        if(cursor.moveToFirst()) {
            do {
                String dayOfWeekId = cursor.getString(3);
                String start = cursor.getString(4);
                String end = cursor.getString(5);
                boolean isActive = cursor.getInt(6) == 1;

                final BWScheduleEntry scheduleEntry = new BWScheduleEntry(dayOfWeekId, start, end, isActive);
                entries.add(scheduleEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entries;
    }

    /**
     * Upsert keyed on day, org id and suggested flag: it first checks for matching rows, then
     * either updates them or inserts a new row. Returns true when the update touched at least one
     * row, or when the insert did not return -1, the SQLite failure value.
     */
    public boolean saveEntry(SQLiteDatabase db, int organizationId, boolean isSuggestedOrg, BWScheduleEntry entry) {
        final String dayOfWeekId = entry.getDayOfWeekId();
        final boolean isActive = entry.isActive();
        final String start = entry.getStart();
        final String end = entry.getEnd();
        ContentValues values = new ContentValues();
        values.put(ScheduleEntryColumns.SCHEDULE_ORG, organizationId);
        values.put(ScheduleEntryColumns.SCHEDULE_SUGGESTED, isSuggestedOrg ? 1 : 0);
        values.put(ScheduleEntryColumns.DAY_OF_WEEK_ID, entry.getDayOfWeekId());
        values.put(ScheduleEntryColumns.START, entry.getStart());
        values.put(ScheduleEntryColumns.END, entry.getEnd());
        values.put(ScheduleEntryColumns.IS_ACTIVE, entry.isActive() ? 1 : 0);

        Cursor cursor = db.query("scheduleEntry", ScheduleEntryColumns.columns,
                ScheduleEntryColumns.DAY_OF_WEEK_ID + " = ? AND " +
                        ScheduleEntryColumns.SCHEDULE_ORG + " = ? AND " +
                        ScheduleEntryColumns.SCHEDULE_SUGGESTED + " = ?",
                new String[]{entry.getDayOfWeekId(), String.valueOf(organizationId), String.valueOf(isSuggestedOrg ? 1 : 0)},
                null, null, null);
        // Only whether a row exists matters here, and the cursor is closed before any write
        // happens.
        final boolean exists = cursor.getCount() > 0;
        cursor.close();

        boolean result = false;
        if(exists) {
            int updatedId = db.update(
                    "scheduleEntry",
                    values,
                    ScheduleEntryColumns.DAY_OF_WEEK_ID + " = ? AND " +
                            ScheduleEntryColumns.SCHEDULE_ORG + " = ? AND " +
                            ScheduleEntryColumns.SCHEDULE_SUGGESTED + " = ?",
                        new String[]{entry.getDayOfWeekId(), String.valueOf(organizationId), String.valueOf(isSuggestedOrg ? 1 : 0)});
            result = updatedId > 0;
        } else {
            long id = db.insert("scheduleEntry", null, values);
            result = id != -1;
        }

        return result;
    }
}
