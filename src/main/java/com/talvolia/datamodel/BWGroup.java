/*
 * Holds one group's id, organization id, name, organization name and contact details, and converts
 * it to and from the Group type. Building from a Group turns contact text "null" into null.
 * setBwOrganisation links an organization object and overwrites the organization name with that
 * object's name.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Group;

public class BWGroup {

    /**
     * static members
     */
    private static String nullStr = "null";

    private int id;
    private int orgId;
    private BWOrganization bwOrganisation;
    private String name;
    private String organization;
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    public BWGroup(int id, int orgId, String name, String org, String cName, String cPhone, String cEmail) {
        this.id = id;
        this.orgId = orgId;
        this.name = name;
        this.organization = org;
        contactName = cName;
        contactPhone = cPhone;
        contactEmail = cEmail;
    }

    public BWOrganization getBwOrganisation() {
        return bwOrganisation;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * Passes the current field values in the same order as the first constructor's parameters.
     */
    public Group group() {
        return new Group(getId(), getOrgId(), getName(), getOrganization(), getContactName(), getContactPhone(), getContactEmail());
    }

    public void setBwOrganisation(BWOrganization bwOrganisation) {
        this.bwOrganisation = bwOrganisation;
        // Keeps the organization name in step with the linked organization object.
        organization = bwOrganisation.getName();
    }

    public BWGroup(Group group) {
        id = group.Id();
        orgId = group.OrgId();
        name = group.Name();
        organization = group.Organization();
        // A contact value equal to the text "null" is stored as null, so callers test for null
        // rather than for that text.
        contactName = group.ContactName().equals(nullStr) ? null : group.ContactName();
        contactPhone = group.ContactPhone().equals(nullStr) ? null : group.ContactPhone();
        contactEmail = group.ContactEmail().equals(nullStr) ? null : group.ContactEmail();
    }
}
