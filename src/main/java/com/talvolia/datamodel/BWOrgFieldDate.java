/*
 * Date org field whose default and current values are long timestamps copied from the source, plus
 * a static helper that turns such a timestamp into a display string.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivaren.context.OrgFieldDate;

public class BWOrgFieldDate extends BWOrgField
{
    private long defaultValue;
    private long currentValue;

    /**
     * DateUtils reads date as milliseconds since the epoch and formats it with date, time and year
     * shown and the month abbreviated, following the device locale.
     */
    public static String getValueString(Context appContext, long date)
    {
        return DateUtils.formatDateTime(appContext, date,
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH
        );

    }

    public long getCurrentValue() {return currentValue;}
    public long getDefaultValue() {return defaultValue;}

    public void setCurrentValue(long value) {currentValue = value;}

    public BWOrgFieldDate(OrgFieldDate ofd)
    {
        super(ofd);
        defaultValue = ofd.DefaultValue();
        currentValue = ofd.CurrentValue();
    }
}
