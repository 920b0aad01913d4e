/*
 * Holds one day's work hours as a day id, normalized start and end strings and an active flag, and
 * converts them to a ScheduleEntry. The constructor and update(String, String) both store times
 * only when AppUtils.isMoreThanSecondApart accepts the pair.
 */
package com.talvolia.datamodel;

import app.util.AppUtils;

import com.mivaren.context.ScheduleEntry;
import com.mivaren.context.Time;

public class BWScheduleEntry {

    /* Local variables */

    private boolean isActive;
    private String dayOfWeekId;
    private String start;
    private String end;

    /* Private constructors */

    @SuppressWarnings("unused")
    private BWScheduleEntry() {
        // disable default constructor
    }

    /* Constructors */

    public BWScheduleEntry(String dayOfWeekId, String start, String end, boolean isActive) {

        this.dayOfWeekId = dayOfWeekId;

        // A rejected pair leaves start and end null, because they have no defaults.
        if (AppUtils.isMoreThanSecondApart(start, end)) {
            this.start = AppUtils.normalizeTime(start);
            this.end = AppUtils.normalizeTime(end);
        }

        this.isActive = isActive;
    }

    /* Class Functions */

    public String getDayOfWeekId() {
        return dayOfWeekId;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isMatching(BWScheduleEntry testEntry) {

        if (!(this.getDayOfWeekId().equals(testEntry.getDayOfWeekId()))) {
            return false;
        }

        if (!(this.getStart().equals(testEntry.getStart()))) {
            return false;
        }

        if (!(this.getEnd().equals(testEntry.getEnd()))) {
            return false;
        }

        // Negating both sides leaves plain equality, so this is true only when both flags agree.
        return (!(this.isActive()) == !(testEntry.isActive()));
    }

    public ScheduleEntry scheduleEntry()
    {
        return new ScheduleEntry(ScheduleEntry.DayOfWeek.FromString(dayOfWeekId), new Time(start), new Time(end), isActive);
    }

    public void update(boolean isActive) {

        this.isActive = isActive;
    }

    /**
     * Stores the pair only when it is accepted and otherwise keeps the old times; the return value
     * reports which happened.
     */
    public boolean update(String start, String end) {

        boolean updatedEntry = AppUtils.isMoreThanSecondApart(start, end);

        if (updatedEntry) {
            this.start = AppUtils.normalizeTime(start);
            this.end = AppUtils.normalizeTime(end);
        }

        return updatedEntry;
    }
}
