/*
 * Holds job list filter settings: a date window, a set of organizations, and sets of job progress
 * and priority values. Each date setter stores a type plus begin and end times in milliseconds,
 * with end at the local midnight after the last included day. getDateString turns the current
 * setting into display text, and isEqual compares two filters. The settings split into a
 * date-and-organization part and a progress-and-priority part. updateDistantParameters and
 * updateLocalParameters copy these parts separately, and the copy constructor copies both.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivaren.context.Job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.aaafoundation.fleet.R;

public class BWJobFilter {
    public enum DateType {
        today,
        yesterday,
        byMonth,
        dateRange,
        past7Days,
    }

    /**
     * fields
     */
    private long begin;
    /**
     * Midnight after the last included day, so the window runs from begin up to but not including
     * end.
     */
    private long end;
    private DateType dateType;

    private List<BWOrganization> organizations;
    private List<Job.Progress> progresses;
    private List<Job.Priority> priorities;

    /**
     * constants
     */
    private static long ONE_DAY_IN_MS = 86400000;

    public BWJobFilter() {
        organizations = new ArrayList<>();
        progresses = new ArrayList<>();
        priorities = new ArrayList<>();
        // The lists must exist before reset, which clears and refills them; reset sets the
        // past-seven-days window and the three default progress values.
        reset();

    }

    public static boolean isEqual(BWJobFilter filterLeft, BWJobFilter filterRight) {
        // Date type, begin and end must match exactly before the lists are checked.
        if (filterLeft.getDateType() != filterRight.getDateType() || filterLeft.getBegin() != filterRight.getBegin() || filterLeft.getEnd()!= filterRight.getEnd()) {
            return false;
        }
        else {
            // organizations
            if(filterLeft.organizations.size() != filterRight.organizations.size())
                return false;
            // List order is ignored. Sizes must match, and each left element must have a match in
            // the right list: organizations by id, progress and priority values by identity.
            for(BWOrganization organization: filterLeft.organizations) {
                boolean foundIt = false;
                for(BWOrganization organization1: filterRight.organizations) {
                    if(organization.getId() == organization1.getId()) {
                        foundIt = true;
                        break;
                    }
                }
                if(!foundIt)
                    return false;
            }
            // progresses
            if(filterLeft.progresses.size() != filterRight.progresses.size())
                return false;
            for(Job.Progress progress: filterLeft.progresses) {
                boolean foundIt = false;
                for(Job.Progress progress1: filterRight.progresses) {
                    if(progress == progress1) {
                        foundIt = true;
                        break;
                    }
                }
                if(!foundIt)
                    return false;
            }
            // priorities
            if(filterLeft.priorities.size() != filterRight.priorities.size())
                return false;
            for(Job.Priority priority: filterLeft.priorities) {
                boolean foundIt = false;
                for(Job.Priority priority1: filterRight.priorities) {
                    if(priority == priority1) {
                        foundIt = true;
                        break;
                    }
                }
                if(!foundIt)
                    return false;
            }

            return true;
        }
    }

    public long getBegin() {
        return begin;
    }

    /**
     * Returns a new Calendar on each call, so callers may change it without affecting the filter.
     */
    public Calendar getBeginCalendar() {
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(begin);
        return dayCalendar;
    }

    public String getDateString(Context context) {
        switch (dateType) {
            case today:
                return context.getResources().getString(R.string.today);
            case yesterday:
                return context.getResources().getString(R.string.yesterday);
            case byMonth: {
                // Shows only the abbreviated month and the year of begin.
                return DateUtils.formatDateTime(context, begin, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            }
            case dateRange: {
                // Subtracting one day from end gives the last included day. With begin at day 10
                // and end at the midnight starting day 13, the text runs from day 10 to day 12.
                return (DateUtils.formatDateTime(context, begin, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) + " - " +
                        DateUtils.formatDateTime(context, end - ONE_DAY_IN_MS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            }
            case past7Days:
                return context.getResources().getString(R.string.past_7_days);
            default:
                return "";
        }
    }

    public DateType getDateType() {
        return dateType;
    }

    public long getEnd() {
        return end;
    }

    public Calendar getEndCalendar() {
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(end);
        return dayCalendar;
    }

    public List<BWOrganization> getOrganizations() {
        return organizations;
    }

    public List<Job.Priority> getPriorities() {
        return priorities;
    }

    public List<Job.Progress> getProgresses() {
        return progresses;
    }

    public boolean hasOrganizations() {
        return (organizations.size() != 0);
    }

    public void reset() {
        setDatePast7Days();
        // Clears organizations and priorities and leaves progress set to backlog, ready and
        // progressing.
        organizations.clear();
        progresses.clear();
        priorities.clear();
        progresses.add(Job.Progress.backlog);
        progresses.add(Job.Progress.ready);
        progresses.add(Job.Progress.progressing);
    }

    public boolean setDateByDate(int b_year, int b_month, int b_day, int e_year, int e_month, int e_day) {
        Calendar calendar = Calendar.getInstance();
        // set(year, month, day, h, m, s) leaves milliseconds untouched, so they are cleared first
        // to place both bounds exactly on midnight.
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.set(b_year, b_month, b_day, 0, 0, 0);
        long begin = calendar.getTimeInMillis();

        calendar.set(e_year, e_month, e_day, 0, 0,0);
        // Moving one day past the end date makes the end day inclusive. Days 10 to 12 give an end
        // at the midnight starting day 13, and the same day for both gives a one-day window.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = calendar.getTimeInMillis();

        // An end date before the begin date fails this test, returns false and leaves the filter
        // unchanged.
        if(end > begin) {
            dateType = DateType.dateRange;
            this.end = end;
            this.begin = begin;

            return true;
        }
        else {
            return false;
        }
    }

    // !!! month is (0-11) rather than (1-12)
    public void setDateByMonth (int year, int month) {
        dateType = DateType.byMonth;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        begin = calendar.getTimeInMillis();

        // Adding one month rolls over the year, so month 11 yields an end at the first of month 0
        // of the next year.
        calendar.add(Calendar.MONTH, 1);
        end = calendar.getTimeInMillis();
    }

    public void setDatePast7Days () {
        dateType = DateType.past7Days;

        Calendar calendar = Calendar.getInstance();
        // Begin is midnight seven days back, and adding eight days then lands on midnight
        // tomorrow. The window covers the previous seven days and today: if today is day 20, begin
        // is day 13 and end is day 21.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        begin = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_MONTH, 8);

        end = calendar.getTimeInMillis();
    }

    public void setDateToday () {
        dateType = DateType.today;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        begin = calendar.getTimeInMillis();

        // Today's window runs from this midnight to the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        end = calendar.getTimeInMillis();
    }

    public void setDateYesterday () {
        dateType = DateType.yesterday;

        Calendar calendar = Calendar.getInstance();
        // Yesterday's window ends at today's midnight.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        begin = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_MONTH, 1);

        end = calendar.getTimeInMillis();
    }

    public void updateDistantParameters(BWJobFilter filter) {
        // Copies only the date setting and organizations; progress and priority stay as they are.
        dateType = filter.getDateType();
        begin = filter.getBegin();
        end = filter.getEnd();
        // organizations
        organizations = new ArrayList<>(filter.organizations);
    }

    public void updateLocalParameters (BWJobFilter filter) {
        // Copies only progress and priority, the complement of updateDistantParameters.
        progresses = new ArrayList<>(filter.progresses);
        priorities = new ArrayList<>(filter.priorities);
    }

    public BWJobFilter(BWJobFilter filterIn) {
        dateType = filterIn.getDateType();
        begin = filterIn.getBegin();
        end = filterIn.getEnd();
        // set organizations
        organizations = new ArrayList<>(filterIn.organizations);
        progresses = new ArrayList<>(filterIn.progresses);
        priorities = new ArrayList<>(filterIn.priorities);
    }
}
