/*
 * Holds a person's id, first name, last name, title and username copied from an IdentityPersonal,
 * with setters for the names and username. Text getters map a null or empty value either to an
 * empty string or to the localized NA resource, and getNameString builds one display name.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.IdentityPersonal;

import org.aaafoundation.fleet.R;

public class BWPersonalInfo
{
    private String firstName;
    private int id;
    private String title;
    private String lastName;
    private String username;

    public String getFirstNameOrEmpty(Context c) {return sanitizeEmpty(c,firstName);}
    public String getFirstNameOrNa(Context c) {return sanitizeNa(c,firstName);}
    public String getLastNameOrEmpty(Context c) {return sanitizeEmpty(c,lastName);}
    public String getLastNameOrNa(Context c) {return sanitizeNa(c,lastName);}

    public int getId() {return id;}
    public String getTitleOrEmpty(Context c) {return sanitizeEmpty(c,title);}
    public String getTitleOrNa(Context c) {return sanitizeNa(c,title);}

    public String getUsernameOrEmpty(Context c) {return sanitizeEmpty(c,username);}
    public String getUsernameOrNa(Context c) {return sanitizeNa(c,username);}

    public void setFirstName(String fn) {firstName = fn;}
    public void setLastName(String ln) {lastName = ln;}
    public void setUsername(String u) {username = u;}

    private String sanitizeEmpty(Context c, String s)
    {
        if (s == null || s.isEmpty()) return "";
        return s;
    }

    private String sanitizeNa(Context c, String s)
    {
        if (s == null || s.isEmpty()) return c.getString(R.string.NA);
        return s;
    }

    public String getNameString(Context c)
    {
        // full name when known, otherwise the username
        String ret = "";

        // lastName must be non-null here, and firstName too when lastName is non-empty; for
        // example first "Ana", last "Ruiz" gives "Ana Ruiz", first "" gives "Ruiz", and last ""
        // returns username as stored, which may be null or empty.
        if (!lastName.isEmpty())
        {
            if (!firstName.isEmpty()) {
                ret = firstName + " " + lastName;
            } else {
                ret = lastName;
            }
        } else {
            ret = username;
        }

        return ret;
    }

    public BWPersonalInfo(IdentityPersonal info)
    {
        firstName = info.FirstName();
        id = info.Id();
        title = info.Title();
        lastName = info.LastName();
        username = info.Username();
    }
}
