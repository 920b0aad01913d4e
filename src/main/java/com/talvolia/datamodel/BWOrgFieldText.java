/*
 * Holds a text-valued organization field: a default and a current value copied from the engine
 * field, of which only the current value can change afterwards.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;
import com.mivaren.context.OrgFieldText;

public class BWOrgFieldText extends BWOrgField
{
    private String defaultValue;
    private String currentValue;

    public String getCurrentValue() {return currentValue;}
    public String getDefaultValue() {return defaultValue;}

    public void setCurrentValue(String value) {currentValue = value;}

    /**
     * A field of unknown type has no value to copy and starts empty.
     */
    public BWOrgFieldText(OrgField of)
    {
        super(of);
        // Only an OrgFieldText carries text values; any other runtime class, such as the
        // unknown-type fallback of newInstance, gets empty strings instead of null.
        if (of instanceof OrgFieldText) {
            defaultValue = ((OrgFieldText) of).DefaultValue();
            currentValue = ((OrgFieldText) of).CurrentValue();
        } else {
            defaultValue = "";
            currentValue = "";
        }
    }
}
