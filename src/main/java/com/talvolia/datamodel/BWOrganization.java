/*
 * Holds an organization's id, name and contact details, copied from an Organization or passed in
 * directly, and can build a fresh Organization back from them. A comparator orders instances by
 * name.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Organization;

import java.util.Comparator;

public class BWOrganization
{
    private int id;
    private String name;
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    private static String nullStr = "null"; // raw results may hold the string "null" instead of null

    public int getId() { return id; }
    public String getContactEmail() { return contactEmail; }
    public String getContactName() { return contactName; }
    public String getContactPhone() { return contactPhone; }
    public String getName() { return name; }

    public Organization organization() { return new Organization(id, name, contactName, contactPhone, contactEmail); }

    /**
     * Orders by String.compareTo on names, which is case-sensitive, so "beta" sorts after "Zeta";
     * a null name throws NullPointerException.
     */
    public static final Comparator<BWOrganization> COMPARATOR_ORG =  new Comparator<BWOrganization>() {
        @Override
        public int compare(BWOrganization a, BWOrganization b) {
            return a.getName().compareTo(b.getName());
        }
    };

    public BWOrganization(Organization org)
    {
        id = org.Id();
        name = org.Name();
        // The literal "null" becomes a real null; since equals is called on each source value, a
        // source returning null here would throw NullPointerException.
        contactName = org.ContactName().equals(nullStr) ? null : org.ContactName();
        contactPhone = org.ContactPhone().equals(nullStr) ? null : org.ContactPhone();
        contactEmail = org.ContactEmail().equals(nullStr) ? null : org.ContactEmail();

    }

    public BWOrganization(int orgId, String orgName, String cname, String cphone, String cemail)
    {
        id = orgId;
        name = orgName;
        contactName = cname;
        contactPhone = cphone;
        contactEmail = cemail;
    }
}
