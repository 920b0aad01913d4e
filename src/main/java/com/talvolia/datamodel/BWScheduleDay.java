/*
 * Translates between three day representations: java.util.Calendar DAY_OF_WEEK numbers, the short
 * string ids BWSchedule uses as keys, and localized day names from string resources.
 * nextScheduleDayString steps through the ids in week order so callers can walk a whole week.
 * Every lookup returns an empty string for input it does not recognise.
 */
package com.talvolia.datamodel;

import android.content.Context;

import org.aaafoundation.fleet.R;

public class BWScheduleDay {

    /**
     * Each day pairs a string id with an int equal to the matching java.util.Calendar constant,
     * SUNDAY 1 through SATURDAY 7, so Calendar.DAY_OF_WEEK values can be passed in directly.
     */
    public static final String SUNDAY = "SU";
    public static final int DAY_OF_WEEK_SUNDAY = 1;
    public static final String MONDAY = "M";
    public static final int DAY_OF_WEEK_MONDAY = 2;
    public static final String TUESDAY = "TU";
    public static final int DAY_OF_WEEK_TUESDAY = 3;
    public static final String WEDNESDAY = "W";
    public static final int DAY_OF_WEEK_WEDNESDAY = 4;
    public static final String THURSDAY = "TH";
    public static final int DAY_OF_WEEK_THURSDAY = 5;
    public static final String FRIDAY = "F";
    public static final int DAY_OF_WEEK_FRIDAY = 6;
    public static final String SATURDAY = "SA";
    public static final int DAY_OF_WEEK_SATURDAY = 7;

    public BWScheduleDay() {
    }

    /**
     * Maps a Calendar day number to its id, e.g. 2 to "M"; values outside 1 to 7 give "", which
     * BWSchedule.getScheduleEntry turns into null.
     */
    public static String getScheduleDayId(int dayOfWeek) {

        String dayId = "";

        switch (dayOfWeek) {

            case DAY_OF_WEEK_SUNDAY:
                dayId = BWScheduleDay.SUNDAY;
                break;
            case DAY_OF_WEEK_MONDAY:
                dayId = BWScheduleDay.MONDAY;
                break;
            case DAY_OF_WEEK_TUESDAY:
                dayId = BWScheduleDay.TUESDAY;
                break;
            case DAY_OF_WEEK_WEDNESDAY:
                dayId = BWScheduleDay.WEDNESDAY;
                break;
            case DAY_OF_WEEK_THURSDAY:
                dayId = BWScheduleDay.THURSDAY;
                break;
            case DAY_OF_WEEK_FRIDAY:
                dayId = BWScheduleDay.FRIDAY;
                break;
            case DAY_OF_WEEK_SATURDAY:
                dayId = BWScheduleDay.SATURDAY;
                break;
        }

        return dayId;
    }

    /**
     * Looks up the localized day name for an id in the context's resources; an unknown id gives
     * "".
     */
    public static String getScheduleDayString(Context context, String dayId) {

        String scheduleDayString = "";

        switch (dayId) {

            case SUNDAY:
                scheduleDayString = context.getResources().getString(R.string.sunday);
                break;
            case MONDAY:
                scheduleDayString = context.getResources().getString(R.string.monday);
                break;
            case TUESDAY:
                scheduleDayString = context.getResources().getString(R.string.tuesday);
                break;
            case WEDNESDAY:
                scheduleDayString = context.getResources().getString(R.string.wednesday);
                break;
            case THURSDAY:
                scheduleDayString = context.getResources().getString(R.string.thursday);
                break;
            case FRIDAY:
                scheduleDayString = context.getResources().getString(R.string.friday);
                break;
            case SATURDAY:
                scheduleDayString = context.getResources().getString(R.string.saturday);
                break;
        }

        return scheduleDayString;
    }

    /**
     * Returns the id of the following day and wraps Saturday to Sunday, so repeated calls cycle
     * through the week without end; an unknown id gives "".
     */
    public static String nextScheduleDayString(String id) {

        String nextDayId = "";

        switch (id) {

            case BWScheduleDay.SUNDAY:
                nextDayId = BWScheduleDay.MONDAY;
                break;
            case BWScheduleDay.MONDAY:
                nextDayId = BWScheduleDay.TUESDAY;
                break;
            case BWScheduleDay.TUESDAY:
                nextDayId = BWScheduleDay.WEDNESDAY;
                break;
            case BWScheduleDay.WEDNESDAY:
                nextDayId = BWScheduleDay.THURSDAY;
                break;
            case BWScheduleDay.THURSDAY:
                nextDayId = BWScheduleDay.FRIDAY;
                break;
            case BWScheduleDay.FRIDAY:
                nextDayId = BWScheduleDay.SATURDAY;
                break;
            case BWScheduleDay.SATURDAY:
                nextDayId = BWScheduleDay.SUNDAY;
                break;
        }

        return nextDayId;
    }
}
