/*
 * Holds a date task's default and current value as longs and formats them for display with
 * Android's DateUtils, treating UNSET_VALUE as no date.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivaren.context.JobTaskDate;

public class BWJobTaskDate extends BWJobTask{
    /**
     * Marks a date that has no value; it has no initializer, so it starts at Java's default of 0.
     */
    public static long UNSET_VALUE;

    private long defaultValue;
    private long currentValue;

    public BWJobTaskDate(JobTaskDate jobTaskDate) {
        super(jobTaskDate);
        defaultValue = jobTaskDate.DefaultValue();
        currentValue = jobTaskDate.CurrentValue();
    }

    /**
     * Returns an empty string for the unset marker. Any other value becomes a date and time with
     * abbreviated month and year, formatted by DateUtils for the device's locale.
     */
    public static String getValueString(Context context, long value) {
        if (value == BWJobTaskDate.UNSET_VALUE) {
            return "";
        }

        return DateUtils.formatDateTime(
                context, value, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isValid() {
        // A task required on done needs a value other than UNSET_VALUE; a task without that flag
        // always passes.
        return  !isRequiredOnDone()  ||  currentValue != UNSET_VALUE;
    }

    public void setCurrentValue(long value) {
        currentValue = value;
    }
}
