/*
 * Holds a choice task's default and current value plus its list of allowed values, with the empty
 * string standing for no choice.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskStringEnum;

import java.util.List;

public class BWJobTaskTextEnum extends BWJobTask{
    public static String UNSET_VALUE = "";

    private String defaultValue;
    private String currentValue;
    /**
     * Allowed choices as returned by the source entry; setCurrentValue does not check a value
     * against them.
     */
    private List<String> values;

    public BWJobTaskTextEnum(JobTaskStringEnum jobTaskStringEnum) {
        super(jobTaskStringEnum);
        defaultValue = jobTaskStringEnum.DefaultValue();
        currentValue = jobTaskStringEnum.CurrentValue();
        values = jobTaskStringEnum.Values();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public boolean isValid() {
        // A task required on done needs a current value that is not equal to this class's
        // UNSET_VALUE.
        return !isRequiredOnDone()  ||  !UNSET_VALUE.equals(currentValue);
    }

    public void setCurrentValue(String value) {
        // Null is stored as BWJobTaskText.UNSET_VALUE, which starts as the same empty string as
        // this class's marker, so isValid then reports the task as unset.
        currentValue = value == null ? BWJobTaskText.UNSET_VALUE : value;
    }
}
