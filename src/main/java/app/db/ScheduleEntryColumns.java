/*
 * Projection for the scheduleEntry table. An entry is identified by schedule org id, suggested
 * flag and day-of-week id, the three values ScheduleEntryDao matches when reading and upserting.
 */
package app.db;

import android.provider.BaseColumns;

public class ScheduleEntryColumns implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "scheduleOrgId", //1
            "scheduleSuggested", //2
            "dayOfWeekId", //3
            "start", //4
            "end", //5
            "isActive", //6
    };

    public static String SCHEDULE_ORG = "scheduleOrgId";
    public static String SCHEDULE_SUGGESTED = "scheduleSuggested";
    public static String DAY_OF_WEEK_ID = "dayOfWeekId";
    public static String START = "start";
    public static String END = "end";
    public static String IS_ACTIVE = "isActive";

}
