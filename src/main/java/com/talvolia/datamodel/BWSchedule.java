/*
 * Models a weekly work-hours schedule as seven BWScheduleEntry fields, one per day, plus a
 * ScheduleStateEnum that either forces on or off duty or defers to those hours. Both public
 * constructors first run the private one to fill default hours, then overwrite the identity
 * fields; the Schedule-based one also overwrites each day named by an incoming entry through
 * updateEntry. The duty queries isOnDutyTrip, nextDutySwitchTo and getScheduleStateText map a time
 * to a day id with BWScheduleDay, fetch the entry with getScheduleEntry and compare the time
 * against its start and end. schedule() converts the seven entries back into a Schedule object.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.util.AppUtils;

import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

public class BWSchedule {

    /* Local constants */

    private static final String LOG_AREA = "BWSchedule";

    /**
     * Duty mode; each constant carries the text returned by toString and accepted by FromString,
     * so the two round-trip.
     */
    public enum ScheduleStateEnum {
        SCHEDULE_STATE_FORCE_ON_DUTY("ONDUTY"),
        SCHEDULE_STATE_FORCE_OFF_DUTY("OFFDUTY"),
        SCHEDULE_STATE_USE_WORK_HOURS("USE_SCHEDULE");

        private final String text;

        private ScheduleStateEnum(String text) {
            this.text = text;
        }

        /**
         * Any text other than the three known values falls back to forced on duty, the same value
         * the private constructor starts with.
         */
        public static ScheduleStateEnum FromString(String text) {
            ScheduleStateEnum scheduleState = SCHEDULE_STATE_FORCE_ON_DUTY;;
            switch (text) {
                case "ONDUTY":
                    scheduleState = SCHEDULE_STATE_FORCE_ON_DUTY;
                    break;
                case "OFFDUTY":
                    scheduleState = SCHEDULE_STATE_FORCE_OFF_DUTY;
                    break;
                case "USE_SCHEDULE":
                    scheduleState = SCHEDULE_STATE_USE_WORK_HOURS;
                    break;
                default:
                    scheduleState = SCHEDULE_STATE_FORCE_ON_DUTY;
                    break;
            }
            return scheduleState;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    /* Class variables */

    private int orgId;
    /**
     * Set only through setBwOrganisation; while it is null, getName falls back to the org id and
     * the org comparator falls back to labels.
     */
    private BWOrganization bwOrganisation;

    private boolean suggested; // Is this a suggested schedule, or an actual schedule?
    private String label;
    private TimeZone timeZone;

    /**
     * Chooses the branch every duty query takes; only SCHEDULE_STATE_USE_WORK_HOURS looks at the
     * day entries.
     */
    private ScheduleStateEnum state;

    /**
     * Set to 1 by the Schedule-based constructor, otherwise to whatever the caller passes; this
     * class only reads it back through getSynced.
     */
    private int synced;

    /**
     * None of the seven day fields is ever null after construction, because the private
     * constructor creates all of them; getScheduleEntry, copyWorkHoursFrom and isMatching rely on
     * that.
     */
    private BWScheduleEntry sunday;
    private BWScheduleEntry monday;
    private BWScheduleEntry tuesday;
    private BWScheduleEntry wednesday;
    private BWScheduleEntry thursday;
    private BWScheduleEntry friday;
    private BWScheduleEntry saturday;

    /* Comparators */

    public static final Comparator<BWSchedule> COMPARATOR_SCHEDULE_BY_ORG = new Comparator<BWSchedule>() {
        // Orders by organisation name when both schedules have one; if either organisation is
        // null, both are ordered by label instead.
        @Override
        public int compare(BWSchedule one, BWSchedule two) {

            BWOrganization oneOrg = one.getBwOrganisation();
            BWOrganization twoOrg = two.getBwOrganisation();

            if (oneOrg == null || twoOrg == null)
            {
                // If either of the organisations are null, compare labels
                return one.getLabel().compareTo(two.getLabel());
            } else {
                return oneOrg.getName().compareTo(twoOrg.getName());
            }
        }
    };

    /* Constructors */

    public BWSchedule(Schedule schedule, boolean suggested, ScheduleStateEnum state) {

        // Fills all seven days with defaults first, so any day the Schedule does not list keeps
        // 08:00 to 17:00.
        this(suggested);

        orgId = schedule.OrgId();
        label = schedule.Label();
        timeZone = schedule.TimeZone();

        for (ScheduleEntry se : schedule.Entries()) {
            String dayId = se.DayOfWeekId().toString();
            String start = se.Start().toString();
            String end = se.End().toString();
            // Suggested schedules ignore the incoming active flag and mark every listed day
            // active.
            boolean active = (!(suggested)) ? se.Active() : true;

            // The DayOfWeekId text must equal one of BWScheduleDay's ids; otherwise
            // getScheduleEntry returns null and updateEntry fails on it.
            updateEntry(dayId, start, end, active);
        }

        synced = 1;
        // Assigned after the private constructor, replacing its forced-on-duty default.
        this.state = state;
    }

    public BWSchedule(int orgId, boolean suggested, String label, TimeZone timeZone, int synced, ScheduleStateEnum state) {

        // The day entries keep the private constructor's 08:00 to 17:00 defaults until updateEntry
        // or copyWorkHoursFrom changes them.
        this(suggested);

        this.orgId = orgId;
        this.label = label;
        this.timeZone = timeZone;
        this.synced = synced;
        this.state = state;
    }

    /**
     * Weekdays default to 08:00 to 17:00 and are active only for actual, non-suggested schedules;
     * Saturday and Sunday are always created inactive.
     */
    private BWSchedule(boolean suggested) {

        // Initialize a current set of schedules.

        monday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_MONDAY), "08:00", "17:00", (!(suggested)));
        tuesday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_TUESDAY), "08:00", "17:00", (!(suggested)));
        wednesday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_WEDNESDAY), "08:00", "17:00", (!(suggested)));
        thursday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_THURSDAY), "08:00", "17:00", (!(suggested)));
        friday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_FRIDAY), "08:00", "17:00", (!(suggested)));
        saturday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_SATURDAY), "08:00", "17:00", false);
        sunday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_SUNDAY), "08:00", "17:00", false);

        state = ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY;

        this.suggested = suggested;
    }

    /* Class Functions */

    public void copyWorkHoursFrom(BWSchedule fromSchedule) {

        // Copies start, end and active flag day by day through updateEntry, so a day whose source
        // times are rejected there still takes the source's active flag while keeping its own
        // times; label, state, org and time zone are not copied.
        BWScheduleEntry fromEntry;

        fromEntry = fromSchedule.getMonday();
        this.updateEntry(BWScheduleDay.MONDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());

        fromEntry = fromSchedule.getTuesday();
        this.updateEntry(BWScheduleDay.TUESDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());

        fromEntry = fromSchedule.getWednesday();
        this.updateEntry(BWScheduleDay.WEDNESDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());

        fromEntry = fromSchedule.getThursday();
        this.updateEntry(BWScheduleDay.THURSDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());

        fromEntry = fromSchedule.getFriday();
        this.updateEntry(BWScheduleDay.FRIDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());

        fromEntry = fromSchedule.getSaturday();
        this.updateEntry(BWScheduleDay.SATURDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());

        fromEntry = fromSchedule.getSunday();
        this.updateEntry(BWScheduleDay.SUNDAY, fromEntry.getStart(), fromEntry.getEnd(), fromEntry.isActive());
    }

    public BWOrganization getBwOrganisation() {
        return bwOrganisation;
    }

    public BWScheduleEntry getFriday() {
        return friday;
    }

    public String getLabel() {
        return label;
    }

    public BWScheduleEntry getMonday() {
        return monday;
    }

    /**
     * Returns the organisation's name when one is attached, otherwise the numeric org id as text,
     * e.g. "42".
     */
    public String getName() {
        return (bwOrganisation != null) ? bwOrganisation.getName() : String.valueOf(orgId);
    }

    public int getOrgId() {
        return orgId;
    }

    public BWScheduleEntry getSaturday() {
        return saturday;
    }

    /**
     * Resolves a BWScheduleDay id to its entry; any other string, including the empty id
     * BWScheduleDay returns for unknown input, yields null.
     */
    public BWScheduleEntry getScheduleEntry(String dayId) {

        BWScheduleEntry scheduleEntry = null;

        switch(dayId) {

            case BWScheduleDay.SUNDAY:
                scheduleEntry = sunday;
                break;
            case BWScheduleDay.MONDAY:
                scheduleEntry = monday;
                break;
            case BWScheduleDay.TUESDAY:
                scheduleEntry = tuesday;
                break;
            case BWScheduleDay.WEDNESDAY:
                scheduleEntry = wednesday;
                break;
            case BWScheduleDay.THURSDAY:
                scheduleEntry = thursday;
                break;
            case BWScheduleDay.FRIDAY:
                scheduleEntry = friday;
                break;
            case BWScheduleDay.SATURDAY:
                scheduleEntry = saturday;
                break;
        }

        return scheduleEntry;
    }

    /**
     * Forced states report that work hours are disabled. With work hours in use, it shows today's
     * hours if today is active, otherwise the next active day's name and hours. If no day is
     * active, the no-active-hours text set here stays.
     */
    public String getScheduleStateText(Context context) {

        String scheduleStateText = context.getResources().getString(R.string.no_active_work_hours_set);

        switch (state) {

            case SCHEDULE_STATE_FORCE_ON_DUTY:
            case SCHEDULE_STATE_FORCE_OFF_DUTY:
                scheduleStateText = context.getResources().getString(R.string.work_hours_disabled);
                break;

            case SCHEDULE_STATE_USE_WORK_HOURS:

                // Find out todays date and day
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance uses the device's default time zone, so today's day of week
                // is taken in that zone.
                calendar.setTimeInMillis(System.currentTimeMillis());
                String dayOfWeekId = BWScheduleDay.getScheduleDayId(calendar.get(Calendar.DAY_OF_WEEK));

                BWScheduleEntry todaysScheduleEntry = getScheduleEntry(dayOfWeekId);
                if (todaysScheduleEntry.isActive()) {

                    // Return todays work hours
                    scheduleStateText = context.getResources().getString(R.string.todays_work_hours_are) + " "
                            + AppUtils.formatTimeString(todaysScheduleEntry.getStart(), context) + " "
                            + context.getResources().getString(R.string.to).toLowerCase() + " "
                            + AppUtils.formatTimeString(todaysScheduleEntry.getEnd(), context);
                } else {

                    // Walks forward one day per step, and eight steps pass through all six other
                    // days and back to today. Example: today Saturday inactive, Sunday inactive,
                    // Monday active stops at i = 1 with Monday's hours. A week with no active day
                    // leaves the default text.
                    for (int i = 0; i < 8; i++)
                    {
                        dayOfWeekId = BWScheduleDay.nextScheduleDayString(dayOfWeekId);
                        BWScheduleEntry otherScheduleEntry = getScheduleEntry(dayOfWeekId);
                        if (otherScheduleEntry.isActive()) {

                            // Return next active set of work hours
                            scheduleStateText = context.getResources().getString(R.string.next_work_hours_are) + " "
                                    + BWScheduleDay.getScheduleDayString(context, dayOfWeekId) + ", "
                                    + AppUtils.formatTimeString(otherScheduleEntry.getStart(), context) + " "
                                    + context.getResources().getString(R.string.to).toLowerCase() + " "
                                    + AppUtils.formatTimeString(otherScheduleEntry.getEnd(), context);
                            break;
                        }
                    }
                }
                break;
        }

        return scheduleStateText;
    }

    public ScheduleStateEnum getState() {
        return state;
    }

    public boolean getSuggested() {
        return suggested;
    }

    public BWScheduleEntry getSunday() {
        return sunday;
    }

    public int getSynced() {
        return synced;
    }

    public BWScheduleEntry getThursday() {
        return thursday;
    }

    public TimeZone getTimeZone() {return timeZone;}

    public BWScheduleEntry getTuesday() {
        return tuesday;
    }

    public BWScheduleEntry getWednesday() {
        return wednesday;
    }

    /**
     * Compares the seven day entries from Sunday to Saturday and stops at the first mismatch;
     * label, org, state and time zone are not compared.
     */
    public boolean isMatching(BWSchedule testSchedule) {

        BWScheduleEntry testEntry;
        BWScheduleEntry ourEntry;

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.SUNDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.SUNDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.MONDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.MONDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.TUESDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.TUESDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.WEDNESDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.WEDNESDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.THURSDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.THURSDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.FRIDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.FRIDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        testEntry = testSchedule.getScheduleEntry(BWScheduleDay.SATURDAY);
        ourEntry = this.getScheduleEntry(BWScheduleDay.SATURDAY);
        if (!(ourEntry.isMatching(testEntry))) {
            return false;
        }

        return true;
    }

    /**
     * A single instant is checked as a trip of zero length.
     */
    public boolean isOnDutyAt(long timeMillis) {
        return isOnDutyTrip(timeMillis, timeMillis);
    }

    public boolean isOnDutyNow() {
        long nowTime = System.currentTimeMillis();
        return isOnDutyTrip(nowTime, nowTime);
    }

    /**
     * Forced states answer directly. With work hours in use, the trip is on duty when it overlaps
     * the active hours of the day it starts on; an inactive start day means off duty. tripEnd is
     * only compared with that start day's bounds.
     */
    public boolean isOnDutyTrip(long tripStart, long tripEnd) {

        boolean onDuty = false;

        switch (state) {

            case SCHEDULE_STATE_FORCE_OFF_DUTY:
                onDuty = false;
                break;
            case SCHEDULE_STATE_FORCE_ON_DUTY:
                onDuty = true;
                break;
            case SCHEDULE_STATE_USE_WORK_HOURS:

                // Find out if trip is with the active work hours for its day.

                Calendar tripStartCalendar = Calendar.getInstance();
                tripStartCalendar.setTimeInMillis(tripStart);

                String dayOfWeekId = BWScheduleDay.getScheduleDayId(tripStartCalendar.get(Calendar.DAY_OF_WEEK));
                BWScheduleEntry scheduleEntry = getScheduleEntry(dayOfWeekId);
                if (scheduleEntry.isActive())
                {
                    // AppUtils turns the entry's start and end strings, together with the
                    // trip-start calendar, into millisecond bounds.
                    long dayStartTime = AppUtils.calendarToMillis(tripStartCalendar, AppUtils.parseTime(scheduleEntry.getStart()));
                    long dayEndTime = AppUtils.calendarToMillis(tripStartCalendar, AppUtils.parseTime(scheduleEntry.getEnd()));

                    // The overlap test excludes both edges. With bounds 08:00 and 17:00, a trip
                    // from 07:30 to 08:15 is on duty and one from 17:00 to 17:30 is off. A single
                    // instant at exactly 08:00 is off because tripEnd <= dayStartTime holds, and
                    // one at exactly 17:00 is off because tripStart >= dayEndTime holds.
                    if (tripStart >= dayEndTime || tripEnd <= dayStartTime)
                    {
                        onDuty = false;
                    } else {
                        onDuty = true;
                    }
                }
                break;
        }

        return onDuty;
    }

    /**
     * Looks at today and the following six days for the first active start (switchToOnDuty true)
     * or end (false) that lies after now, and returns its time in milliseconds. It returns 0 when
     * state is not SCHEDULE_STATE_USE_WORK_HOURS or no such boundary exists in that span. Example:
     * at Tuesday 18:00 with weekdays 08:00 to 17:00, asking for on duty skips Tuesday's past 08:00
     * and returns Wednesday 08:00.
     */
    public long nextDutySwitchTo(boolean switchToOnDuty) {

        long nextDutySwitchTo = 0;

        if (state == ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {

            // Find the next time at which we switch to on duty or off duty within the schedule, depending on switchToOnDuty
            Calendar next7DaysCalendar = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            for (int i = 0; i < 7; i++) {
                int dayOfWeek = next7DaysCalendar.get(Calendar.DAY_OF_WEEK);
                BWScheduleEntry nextDaysEntry = getScheduleEntry(BWScheduleDay.getScheduleDayId(dayOfWeek));
                if (nextDaysEntry.isActive() == true) {

                    if (switchToOnDuty) {
                        long startTimeMillis = AppUtils.calendarToMillis(next7DaysCalendar, AppUtils.parseTime(nextDaysEntry.getStart()));
                        if (startTimeMillis > currentTimeMillis) {
                            nextDutySwitchTo = startTimeMillis;
                            break;
                        }
                    } else {
                        long endTimeMillis = AppUtils.calendarToMillis(next7DaysCalendar, AppUtils.parseTime(nextDaysEntry.getEnd()));
                        if (endTimeMillis > currentTimeMillis) {
                            nextDutySwitchTo = endTimeMillis;
                            break;
                        }
                    }
                }
                // Adding one to DAY_OF_WEEK moves the calendar to the next date and keeps the time
                // of day, so the next pass tests tomorrow's entry.
                next7DaysCalendar.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        return nextDutySwitchTo;
    }

    /**
     * Entries are emitted from Monday to Sunday; org id, label and time zone come from this
     * schedule, and the third constructor argument is always true.
     */
    public Schedule schedule() {

        Schedule schedule = new Schedule(this.getOrgId(), this.getLabel(), true, timeZone);
        ArrayList<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();
        entries.add(monday.scheduleEntry());
        entries.add(tuesday.scheduleEntry());
        entries.add(wednesday.scheduleEntry());
        entries.add(thursday.scheduleEntry());
        entries.add(friday.scheduleEntry());
        entries.add(saturday.scheduleEntry());
        entries.add(sunday.scheduleEntry());

        schedule.Entries(entries);

        return schedule;
    }

    public void setBwOrganisation(BWOrganization bwOrganisation) {
        this.bwOrganisation = bwOrganisation;
    }

    public void setState(ScheduleStateEnum state) {
        this.state = state;
    }

    /**
     * Update a BWScheduleEntry in this set of schedules
     *
     * @param dayId -  the day in question
     * @param start - start time
     * @param end - end time
     * @param isActive - is the entry active?
     * @return true if entry was updated
     */
    public boolean updateEntry(String dayId, String start, String end, boolean isActive) {

        // The active flag is set before the time check and regardless of its result, so a rejected
        // start/end pair still changes activity; the return value reports only whether the times
        // were stored.
        BWScheduleEntry scheduleEntry = getScheduleEntry(dayId);
        scheduleEntry.update(isActive);

        return (scheduleEntry.update(start, end));
    }
}
