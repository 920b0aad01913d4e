/*
 * Holds one organization profile: org id, name, external id and job title, filled from an
 * OrgProfile or from an id alone. Text getters come in two forms, mapping a null or empty value
 * either to an empty string or to the localized NA resource.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.OrgProfile;

import org.aaafoundation.fleet.R;

public class BWOrgProfile
{
    private int orgId;
    private String orgName;
    private String externalId;
    private String jobTitle;

    public int getOrgId() {return orgId;}
    public String getOrgName() {return orgName;  }

    public void setJobTitle(String s)
    {
        jobTitle = s;
    }

    private String sanitizeEmpty(Context context, String s)
    {
        if (s == null || s.isEmpty()) return "";
        return s;
    }

    private String sanitizeNa(Context context, String s)
    {
        if (s == null || s.isEmpty()) return context.getString(R.string.NA);
        return s;
    }

    public String getExternalIdOrEmpty(Context context) { return sanitizeEmpty(context, externalId); }
    public String getExternalIdOrNa(Context context) { return sanitizeNa(context, externalId); }

    public String getJobTitleOrEmpty(Context context) { return sanitizeEmpty(context, jobTitle); }
    public String getJobTitleOrNa(Context context) { return sanitizeNa(context, jobTitle); }

    /**
     * Name, external id and job title stay null, so getOrgName returns null while the OrNa getters
     * give the NA string.
     */
    public BWOrgProfile(int id)
    {
        // only the org id is known here
        orgId = id;
    }

    public BWOrgProfile(OrgProfile op)
    {
        orgId = op.OrgId();
        orgName = op.OrgName();
        externalId = op.ExternalId();
        jobTitle = op.JobTitle();
    }
}
