/*
 * Pairs a field-configuration id with a string value that can hold a date either as epoch
 * milliseconds or as text in the pattern below. The Long and Date constructors always write the
 * text form, and getDateValue and getTimeStampValue read back either form.
 */
package com.talvolia.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IdentityExtraField
{
    public int identityFieldConfigId;
    public String value;

    /**
     * A single static formatter shared by every instance. 'Z' is a quoted literal, so it formats
     * and parses in the default time zone, not UTC.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * Tries a number first: "1500000000000" becomes a Date directly, "0" or a negative number
     * falls through to the text parse, and text the pattern does not match returns null.
     */
    public Date getDateValue()
    {
        Date _date = null;

        try
        {
            long tst = Long.parseLong(value);
            if(tst > 0)
                _date = new Date(tst);

        }
        catch(NumberFormatException nfe)
        {
            //do nothing

        }
        if(_date == null)
        {
            try
            {
                _date = dateFormat.parse(this.value);
            }
            catch (ParseException e)
            {
                _date = null;
            }
        }

        return _date;
    }

    public IdentityExtraField(int identityFieldConfigId, String value)
    {
        this.identityFieldConfigId = identityFieldConfigId;
        this.value = value;

    }

    public IdentityExtraField(int identityFieldConfigId, Long date)
    {
        this.identityFieldConfigId = identityFieldConfigId;
        // DateFormat.format(Object) takes the Long as epoch milliseconds.
        this.value = dateFormat.format(date);

    }

    public IdentityExtraField(int identityFieldConfigId, Date date)
    {
        this.identityFieldConfigId = identityFieldConfigId;
        this.value = dateFormat.format(date.getTime());

    }

    public int getIdentityFieldConfigId()
    {
        return identityFieldConfigId;
    }

    public String getStringValue()
    {
        return value;
    }

    /**
     * Returns 0 when getDateValue gives null, so a missing date and the epoch look the same here.
     */
    public long getTimeStampValue()
    {
        Date _date = getDateValue();
        if(_date == null)
            return 0;
        long ret = _date.getTime();
        return ret;
    }
}
