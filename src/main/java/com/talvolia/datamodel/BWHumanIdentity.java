/*
 * Wraps a person's identity record. The constructor converts each address, attachment, phone,
 * organization field and organization profile of an IdentityHuman into its BW counterpart and
 * keeps the private key list. The add methods delete a matching entry before adding, so addresses
 * are replaced by id and phones by number. Profiles and fields are looked up per organization id.
 * Getters hand out the live lists, so changes made through them change this object.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.OrgField;
import com.mivaren.context.OrgProfile;
import com.mivaren.context.Phone;

import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

public class BWHumanIdentity {

    /**
     * members
     */
    private List<BWAddress> addresses = new ArrayList<>();
    private List<BWAttachment> attachments;
    private long createdAt;
    private List<String> privateKeys;
    private int id;
    private List<BWPhone> phones;
    private List<BWOrgField> fields;
    private List<BWOrgProfile> profiles;

    public BWHumanIdentity(IdentityHuman iHuman) {
        // addresses
        for(Address address : iHuman.Addresses()) {
            addresses.add(new BWAddress(address));
        }

        // attachments
        attachments = new ArrayList<>();
        for(Attachment attachment : iHuman.Attachments())
            attachments.add(new BWAttachment(attachment));

        createdAt = iHuman.CreatedAt();
        id = iHuman.Id();

        // phones
        phones = new ArrayList<>();
        for(Phone phone : iHuman.Phones())
            phones.add(new BWPhone(phone));

        // org fields
        fields = new ArrayList<>();
        for(OrgField orgField : iHuman.OrgFields())
            fields.add(BWOrgField.newInstance(orgField));

        // org profiles
        profiles = new ArrayList<>();
        for(OrgProfile orgProfile : iHuman.OrgProfiles())
            profiles.add(new BWOrgProfile(orgProfile));

        // private keys
        privateKeys = iHuman.PrivateKeys();
    }

    /**
     * Returns "" for null or empty input and the input otherwise; the context parameter is not
     * read.
     */
    private String sanitizeEmpty(Context context, String response) {
        if(response == null || response.isEmpty())
            return "";
        else
            return response;
    }

    @SuppressWarnings("unused")
    private String sanitizeNa(Context context, String response) {
        // Null or empty input becomes the localized NA string from resources.
        if(response == null || response.isEmpty())
            return context.getString(R.string.NA);
        else
            return response;
    }

    public void addAddress(BWAddress address) {
        if(address == null)
            return;
        // Removing any entry with the same id first makes this a replace. An address with id 0 is
        // never removed, so repeated adds of such addresses accumulate.
        deleteAddress(address);
        addresses.add(address);
    }

    public void addAttachment(BWAttachment attachment) {
        if(attachments == null)
            attachments = new ArrayList<>();
        attachments.add(attachment);
    }

    public void addPhone(BWPhone phone) {
        if(phone == null)
            return;
        String phoneNum = phone.getPhone();
        // Phones without a number are ignored, since the number is the key deletePhone matches on.
        if(phoneNum == null || phoneNum.isEmpty())
            return;
        deletePhone(phone);
        // Clearing the flag on every remaining phone before adding means a new primary phone takes
        // over from any previous one.
        if(phone.isPrimary()) {
            for(BWPhone pitem: phones) {
                pitem.setPrimary(false);
            }
        }
        phones.add(phone);
    }

    public void deleteAddress(BWAddress address) {
        if(address == null)
            return;
        // Id 0 is treated as having no identity, so nothing is matched.
        if(address.getId() == 0)
            return;

        BWAddress targetAddress = null;
        // Only the first entry with the same id is removed.
        for(BWAddress item: addresses) {
            if(address.getId() == item.getId()) {
                targetAddress = item;
                break;
            }
        }
        if(targetAddress != null)
            addresses.remove(targetAddress);
    }

    public void deletePhone(BWPhone phone) {
        if(phone == null)
            return;
        String phoneNum = phone.getPhone();
        if(phoneNum == null || phoneNum.isEmpty())
            return;

        BWPhone targetPhone = null;
        for(BWPhone item: phones) {
            // Phones are matched by their number text, and the first match is removed.
            if(phoneNum.equals(item.getPhone())) {
                targetPhone = item;
                break;
            }
        }
        if(targetPhone != null)
            phones.remove(targetPhone);
    }

    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<BWOrgField> getFields() {
        return fields;
    }

    public int getId() {
        return id;
    }

    public List<BWPhone> getPhones() {
        return phones;
    }

    public List<String> getPrivateKeys() {
        return privateKeys;
    }

    public BWOrgProfile getProfile(int orgId) {
        for(BWOrgProfile profile: profiles) {
            if(profile.getOrgId() == orgId)
                return profile;
        }

        // A missing profile is answered with a new profile for that organization. It is not added
        // to the list, so edits to it are not kept here.
        return new BWOrgProfile(orgId);
    }

    public List<BWOrgProfile> getProfiles() {
        return profiles;
    }

    public void removeAttachment(int attachmentId) {
        if(attachments == null)
            return;

        // Scanning from the end removes the last attachment with the given id, and only that one.
        for(int ii=attachments.size()-1; ii>=0; --ii) {
            if(attachments.get(ii).getId() == attachmentId) {
                attachments.remove(ii);
                break;
            }
        }
    }

    public void setJobTitle(int orgId, String jobTitle) {
        for(BWOrgProfile profile: profiles) {
            // Does nothing when no profile for the organization exists; unlike getProfile, none is
            // created.
            if(profile.getOrgId() == orgId) {
                profile.setJobTitle(jobTitle);
                break;
            }
        }
    }

    public ArrayList<BWOrgField> getFields(int orgId) {
        // Returns a new list holding the shared field objects whose organization id matches; the
        // list is empty if none match.
        ArrayList<BWOrgField> orgFields = new ArrayList<>();

        for(BWOrgField field: fields) {
            if(field.getOrgId() == orgId)
                orgFields.add(field);
        }

        return orgFields;
    }
}
