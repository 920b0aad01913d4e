/*
 * Text-choice org field that copies its default value, current value and list of allowed values
 * from the source.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldStringEnum;

import java.util.List;

public class BWOrgFieldTextEnum extends BWOrgField
{
    private String defaultValue;
    private String currentValue;
    private List<String> values;

    public String getCurrentValue() {return currentValue;}
    public String getDefaultValue() {return defaultValue;}
    public List<String> getValues() {return values;}

    /**
     * The new value is stored as given; nothing here checks it against the allowed values.
     */
    public void setCurrentValue(String value) {currentValue = value;}

    public BWOrgFieldTextEnum(OrgFieldStringEnum ofse)
    {
        super(ofse);
        defaultValue = ofse.DefaultValue();
        currentValue = ofse.CurrentValue();
        values = ofse.Values();
    }
}
