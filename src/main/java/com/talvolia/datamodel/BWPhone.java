/*
 * Holds one phone entry (number, label, primary flag and PhoneType) built empty, from a Phone or
 * as a copy of another BWPhone, and editable through setters. Static helpers map each PhoneType to
 * a localized display string, and setTypeDisplayable maps such a string back, so a value picked
 * from getAllTypesDisplayable can set the type.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.content.res.Resources;

import com.mivaren.context.Phone;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class BWPhone
{
    private String phone;
    private String label;
    private boolean primary;
    private Phone.PhoneType type;

    private String sanitizeEmpty(Context c, String s)
    {
        if (s == null || s.isEmpty()) return "";
        return s;
    }

    public String getPhone() { return phone; }
    public String getLabel() { return label; }
    public boolean isPrimary() { return primary;}
    public Phone.PhoneType getType() { return type;}
    public String getPhoneOrEmpty(Context c) { return sanitizeEmpty(c, phone); }
    public String getLabelOrEmpty(Context c) { return sanitizeEmpty(c,label); }

    public void setLabel(String l) { label = l;}
    public void setPhone(String p) { phone = p;}
    public void setPrimary(boolean p) { primary = p;}

    public String getTypeDisplayable(Context c) { return getTypeDisplayable(c,type); }

    /**
     * Compares s with each localized type string in turn and sets the first match; if none
     * matches, type stays as it was, and a null s throws NullPointerException.
     */
    public void setTypeDisplayable(Context c, String s)
    {
        // map the localized display string back to its phone type
        Resources res = c.getResources();
        if (s.equals(res.getString(R.string.PhoneTypeMain)))            type = Phone.PhoneType.main;
        else if (s.equals(res.getString(R.string.PhoneTypeWorkFax)))    type = Phone.PhoneType.workFax;
        else if (s.equals(res.getString(R.string.PhoneTypeHome)))       type = Phone.PhoneType.home;
        else if (s.equals(res.getString(R.string.PhoneTypeMobile)))     type = Phone.PhoneType.mobile;
        else if (s.equals(res.getString(R.string.PhoneTypeOther)))      type = Phone.PhoneType.other;
        else if (s.equals(res.getString(R.string.PhoneTypePager)))      type = Phone.PhoneType.pager;
        else if (s.equals(res.getString(R.string.PhoneTypeWork)))       type = Phone.PhoneType.work;
        else if (s.equals(res.getString(R.string.PhoneTypeHomeFax)))    type = Phone.PhoneType.homeFax;
    }

    public BWPhone()
    {
        phone = "";
        label = "";
        primary = true;
        type = Phone.PhoneType.main;
    }

    /**
     * Copies the source Phone's number, label, primary flag and type as returned, with no
     * replacement of null or empty values.
     */
    public BWPhone(Phone p)
    {
        phone = p.Phone();
        label = p.Label();
        primary = p.IsPrimary();
        type = p.PhoneType();
    }

    /**
     * Field-by-field copy; strings and the enum are immutable, so later setters on either object
     * do not affect the other.
     */
    public BWPhone(BWPhone p)
    {
        phone = p.phone;
        label = p.label;
        primary = p.primary;
        type = p.type;
    }

    public static String getTypeDisplayable(Context c, Phone.PhoneType t)
    {
        // map the phone type to its localized display string

        Resources res = c.getResources();
        // Preset to the Main string so a type without a case below still yields Main; a null t
        // makes the switch throw NullPointerException.
        String ret = res.getString(R.string.PhoneTypeMain);

        switch (t)
        {
            case main: ret = res.getString(R.string.PhoneTypeMain); break;
            case workFax: ret = res.getString(R.string.PhoneTypeWorkFax); break;
            case home: ret = res.getString(R.string.PhoneTypeHome); break;
            case mobile: ret = res.getString(R.string.PhoneTypeMobile); break;
            case other: ret = res.getString(R.string.PhoneTypeOther); break;
            case pager: ret = res.getString(R.string.PhoneTypePager); break;
            case work: ret = res.getString(R.string.PhoneTypeWork); break;
            case homeFax: ret = res.getString(R.string.PhoneTypeHomeFax); break;
        }

        return ret;
    }

    /**
     * Entries follow PhoneType.values() declaration order, so the list index equals each type's
     * ordinal, e.g. index 0 is the string for the first declared type.
     */
    public static ArrayList<String> getAllTypesDisplayable(Context c)
    {
        ArrayList<String> ret = new ArrayList<String>();
        Phone.PhoneType[] types = Phone.PhoneType.values();

        for (int i = 0; i < types.length; i++)
        {
            ret.add(getTypeDisplayable(c,types[i]));
        }

        return ret;
    }
}
