/*
 * Holds a free-text task's default and current value, with the empty string standing for no value.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskText;

public class BWJobTaskText extends BWJobTask {
    public static String UNSET_VALUE = "";

    private String defaultValue;
    private String currentValue;

    public BWJobTaskText(JobTaskText jobTaskText) {
        super(jobTaskText);
        defaultValue = jobTaskText.DefaultValue();
        currentValue = jobTaskText.CurrentValue();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isValid() {
        // Calls equals on the marker rather than on currentValue, so a null current value does not
        // throw and counts as set.
        return !isRequiredOnDone()  ||  !UNSET_VALUE.equals(currentValue);
    }

    public void setCurrentValue(String value) {
        // Null is stored as the marker, so isValid then treats the task as unset.
        currentValue = value == null ? UNSET_VALUE : value;
    }
}
