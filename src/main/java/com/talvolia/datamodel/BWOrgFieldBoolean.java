/*
 * Boolean org field: the constructor passes the source to BWOrgField, then copies its default and
 * current values; afterwards only the current value can change, through setCurrentValue.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldBoolean;

public class BWOrgFieldBoolean extends BWOrgField
{
    private boolean defaultValue;
    private boolean currentValue;

    public boolean getCurrentValue() {return currentValue;}
    public boolean getDefaultValue() {return defaultValue;}

    public void setCurrentValue(boolean value) {currentValue = value;}

    public BWOrgFieldBoolean(OrgFieldBoolean ofb)
    {
        super(ofb);
        defaultValue = ofb.DefaultValue();
        currentValue = ofb.CurrentValue();
    }
}
