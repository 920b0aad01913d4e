/*
 * Holds a yes/no task's default and current value. Only the current value can change, through the
 * setter. isValid always passes because a boolean has no unset state.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskBoolean;

public class BWJobTaskBoolean extends BWJobTask {
    private boolean defaultValue;
    private boolean currentValue;

    public BWJobTaskBoolean(JobTaskBoolean jobTaskBoolean) {
        super(jobTaskBoolean);
        defaultValue = jobTaskBoolean.DefaultValue();
        currentValue = jobTaskBoolean.CurrentValue();
    }

    public boolean getCurrentValue() {
        return currentValue;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setCurrentValue(boolean value) {
        currentValue = value;
    }

    @Override
    public boolean isValid() {
        return true;    // Always valid
    }
}
