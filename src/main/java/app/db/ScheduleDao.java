/*
 * Reads schedules filtered by the suggested flag, and optionally by unsynced state, and converts
 * each row into a BWSchedule.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.Dialogs;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ScheduleDao {
    public final List<BWSchedule> listSchedules(SQLiteDatabase db, boolean suggested, boolean unSyncedOnly) {
        final List<BWSchedule> schedules = new ArrayList<>();
        // The flags are inlined as 0 or 1. For example, suggested=true with unSyncedOnly=true
        // gives "suggested = 1 AND synced = 0 ".
        String whereClause = ScheduleColumns.SUGGESTED + " = " + (suggested ? 1 : 0);
        if(unSyncedOnly)
            whereClause = whereClause + " AND " + ScheduleColumns.SYNCED + " = 0 ";
        // Rows come back ordered by label descending, then by orgId descending, and an empty
        // result gives an empty list.
        Cursor cursor = db.query("schedule", ScheduleColumns.columns,
                whereClause,
                null, null, null,
                ScheduleColumns.LABEL + " DESC, " + ScheduleColumns.ORG + " DESC");
        if(cursor.moveToFirst()) {
            do {
                int orgId = cursor.getInt(1);
                boolean isSuggested = cursor.getInt(2) == 1;
                String label = cursor.getString(3);
                TimeZone timeZone = Dialogs.getTimeZone(cursor.getString(4));
                int synced = cursor.getInt(5);
                // The stored state integer is used as an index into ScheduleStateEnum.values(), so
                // the enum's declaration order must match the stored numbers.
                int stateOrinal = cursor.getInt(6);

                BWSchedule schedule = new BWSchedule(orgId, isSuggested, label, timeZone, synced, BWSchedule.ScheduleStateEnum.values()[stateOrinal]);

                schedules.add(schedule);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return schedules;
    }
}
