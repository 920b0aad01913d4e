/*
 * Projection for the schedule table. Indexes 1 to 6 match ScheduleDao's cursor reads, and the
 * names below build its where and order clauses.
 */
package app.db;

import android.provider.BaseColumns;

public class ScheduleColumns implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "orgId", //1
            "suggested", //2
            "label", //3
            "timeZone", //4
            "synced", //5
            "state", //6
    };

    public static String ORG = "orgId";
    static String SUGGESTED = "suggested";
    static String LABEL = "label";
    static String SYNCED = "synced";
}
