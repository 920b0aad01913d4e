/*
 * Numeric org field: after BWOrgField takes the source, the default and current values are copied
 * as doubles, and only the current value can be changed later.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldNumber;

public class BWOrgFieldNumber extends BWOrgField
{
    private double defaultValue;
    private double currentValue;

    public double getCurrentValue() {return currentValue;}
    public double getDefaultValue() {return defaultValue;}

    public void setCurrentValue(double value) {currentValue = value;}

    public BWOrgFieldNumber(OrgFieldNumber ofn)
    {
        super(ofn);
        defaultValue = ofn.DefaultValue();
        currentValue = ofn.CurrentValue();
    }
}
