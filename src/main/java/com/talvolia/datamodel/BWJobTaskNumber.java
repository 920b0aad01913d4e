/*
 * Holds a number task's default and current value as doubles, using Double.MAX_VALUE as the marker
 * for no value.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.JobTaskNumber;

public class BWJobTaskNumber extends BWJobTask {
    /**
     * Compared with ==, so only exactly Double.MAX_VALUE counts as unset.
     */
    public static double UNSET_VALUE = Double.MAX_VALUE;

    private double defaultValue;
    private double currentValue;

    public BWJobTaskNumber(JobTaskNumber jobTaskNumber) {
        super(jobTaskNumber);
        defaultValue = jobTaskNumber.DefaultValue();
        currentValue = jobTaskNumber.CurrentValue();
    }

    /**
     * Turns the unset marker into an empty string and any other value into Java's default double
     * text, for example 2.0 for 2.
     */
    public static String getValueString(Context context, double value) {
        if (value == BWJobTaskNumber.UNSET_VALUE) {
            return "";
        }

        return String.valueOf(value);
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isValid() {
        // Fails only when the task is required on done and still holds the marker.
        return !isRequiredOnDone()  ||  currentValue != UNSET_VALUE;
    }

    public void setCurrentValue(double value) {
        currentValue = value;
    }
}
