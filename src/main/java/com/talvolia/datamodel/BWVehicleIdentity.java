/*
 * Keeps a local copy of one vehicle's identity record, built either from an IdentityVehicle plus
 * an organisation id or as a fixed placeholder by dummy(). The public constructor copies each
 * field, stamps localUpdatedAt with the current time and wraps each source Attachment in a
 * BWAttachment held in a new list. COMPARATOR sorts instances by that stamp. The attachment list
 * is changed in place by addAttachment and removeAttachment. The getters that take a Context turn
 * empty values into the NA string resource for display.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityVehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import org.aaafoundation.fleet.R;

public class BWVehicleIdentity {

    private int id;
    private String externalId;
    private String vin;
    private String label;
    private String bodyType;
    private String exteriorColor;
    private String exteriorColorOEM;
    private String fuelTypeId;
    private String interiorColor;
    private String interiorColorOEM;
    private String licensePlate;
    /**
     * Expiry as a millisecond timestamp; getLicensePlateExpirationString treats zero or any
     * negative value as having no expiry.
     */
    private long licensePlateExpiration;
    private String licensePlateIssuedBy;
    private String make;
    private String market;
    private String model;
    private String transmission;
    private String trim;
    private String vehicleType;
    private int year;
    private int orgId;
    /**
     * Set to the wall-clock time when the object is built, not read from the source record, and
     * used as the only sort key of COMPARATOR.
     */
    private long localUpdatedAt;
    private long createdAt;
    private ArrayList<BWAttachment> attachments;

    /**
     * Called only from dummy(), which then sets every field except createdAt.
     */
    private BWVehicleIdentity()
    {

    }

    /**
     * Fills sample values with most strings empty, so the display getters fall back differently:
     * getDescriptionString returns "label", getVinString returns "123456789", and
     * getMakeModelYearString returns NA because make is empty, even though year is 2009.
     */
    public static BWVehicleIdentity dummy()
    {
        BWVehicleIdentity ret = new BWVehicleIdentity();

        ret.id = 0;
        ret.externalId = "Ext id";
        ret.vin = "123456789";
        ret.label = "label";
        ret.bodyType = "";
        ret.exteriorColor = "";
        ret.exteriorColorOEM = "";
        ret.fuelTypeId = "";
        ret.interiorColor = "";
        ret.interiorColorOEM = "";
        ret.licensePlate = "";
        ret.licensePlateExpiration = 0;
        ret.licensePlateIssuedBy = "";
        ret.make = "";
        ret.market = "";
        ret.model = "";
        ret.transmission = "";
        ret.trim = "";
        ret.vehicleType = "";
        ret.year = 2009;
        ret.orgId = 0;
        ret.localUpdatedAt = Calendar.getInstance().getTimeInMillis();

        ret.attachments = new ArrayList<BWAttachment>();

        return ret;
    }

    public BWVehicleIdentity(IdentityVehicle vi, int orgId)
    {
        id = vi.Id();
        // Only these three strings are turned from null into "", which getDescriptionString and
        // getVinString depend on when they call isEmpty(); the other strings are stored as
        // returned.
        externalId = vi.ExternalId() == null ? "" : vi.ExternalId();
        vin = vi.Vin() == null ? "" : vi.Vin();
        label = vi.Label() == null ? "" : vi.Label();
        bodyType = vi.BodyType();
        exteriorColor = vi.ExteriorColor();
        exteriorColorOEM = vi.ExteriorColorOEM();
        fuelTypeId = vi.FuelTypeId();
        interiorColor = vi.InteriorColor();
        interiorColorOEM = vi.InteriorColorOEM();
        licensePlate = vi.LicensePlate();
        licensePlateExpiration = vi.LicensePlateExpiration();
        licensePlateIssuedBy = vi.LicensePlateIssuedBy();
        make = vi.Make();
        market = vi.Market();
        model = vi.Model();
        transmission = vi.Transmission();
        trim = vi.Trim();
        vehicleType = vi.VehicleType();
        year = vi.Year();
        this.orgId = orgId;
        // Each construction takes a new time, so two copies of the same vehicle built moments
        // apart sort in the order they were built.
        localUpdatedAt = Calendar.getInstance().getTimeInMillis();

        attachments = new ArrayList<BWAttachment>();

        // Filling a list created here means the attachments can be edited without touching vi's
        // own list.
        for(Attachment vAtt : vi.Attachments())
        {
            BWAttachment bwAtt = new BWAttachment(vAtt);
            attachments.add(bwAtt);
        }

    }

    /**
     * Sorts ascending, oldest first, from the sign of the long difference rather than casting it
     * to int; for example 1000 and 4000 give -3000, so the result is -1, while a gap of
     * 5,000,000,000 ms would overflow an int.
     */
    public static final Comparator<BWVehicleIdentity> COMPARATOR = new Comparator<BWVehicleIdentity>() {
        public int compare(BWVehicleIdentity e1, BWVehicleIdentity e2) {

            long diff;
            diff = e1.localUpdatedAt - e2.localUpdatedAt;
            if(diff > 0)
                return 1;
            if(diff < 0)
                return -1;
            return 0;

        }
    };


    /**
     * A named, non-generic list type with nothing added.
     */
    public static class List extends ArrayList<BWVehicleIdentity>
    {

    }

    /**
     * Scans from the end and removes only the first match it finds, which is the last attachment
     * with that id; with duplicates the rest stay, and a missing id or null list changes nothing.
     */
    public void removeAttachment(int docID)
    {
        if(attachments == null)
            return;
        int i = attachments.size();

        while(--i >= 0)
            if(attachments.get(i).getId() == docID)
            {
                attachments.remove(i);
                break;
            }
    }

    /**
     * Creates the list on first use if it is null, so adding never fails for lack of a list.
     */
    public void addAttachment(BWAttachment att)
    {
        if(attachments == null)
            attachments = new ArrayList<BWAttachment>();
        attachments.add(att);
    }

    /**
     * Returns the live list itself, so changes made by the caller also change this object.
     */
    public ArrayList<BWAttachment> getAttachments() {
        return attachments;
    }

    public String getBodyType() {
        return bodyType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Tries label, then externalId, then NA; for example label "" with externalId "Ext id" gives
     * "Ext id". Needs both fields non-null, which both constructors ensure.
     */
    public String getDescriptionString(Context context)
    {
        String ret = label;
        if(ret.isEmpty())
            ret = externalId;
        if(ret.isEmpty())
            ret = context.getString(R.string.NA);
        return ret;
    }

    public String getExteriorColor() {
        return exteriorColor;
    }

    public String getExteriorColorOEM() {
        return exteriorColorOEM;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFuelTypeId() {
        return fuelTypeId;
    }

    public int getId() {
        return id;
    }

    public String getInteriorColor() {
        return interiorColor;
    }

    public String getInteriorColorOEM() {
        return interiorColorOEM;
    }

    public String getLabel() {
        return label;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public long getLicensePlateExpiration() {
        return licensePlateExpiration;
    }

    /**
     * The flags are OR-ed together to show an abbreviated month, the day and the time without a
     * year, in the device's locale; a value of 0 returns NA.
     */
    public String getLicensePlateExpirationString(Context context) {
        if(licensePlateExpiration <= 0)
            return context.getString(R.string.NA);
        int flags = DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, licensePlateExpiration, flags | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public String getLicensePlateIssuedBy() {
        return licensePlateIssuedBy;
    }

    public String getMake() {
        return make;
    }

    /**
     * Returns NA if any one part is missing; make "X", model "Y" and year 2015 give "X Y (2015)".
     */
    public String getMakeModelYearString(Context context)
    {
        if(make.isEmpty() || model.isEmpty() || (year == 0))
            return context.getString(R.string.NA);
        else
            return make + " " + model + " (" + String.valueOf(year) + ")";
    }

    public String getMarket() {
        return market;
    }

    public String getModel() {
        return model;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getTrim() {
        return trim;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Returns the stored VIN unchanged, or NA when it is empty.
     */
    public String getVinString(Context context)
    {
        if(!this.vin.isEmpty())
            return this.vin;
        return context.getString(R.string.NA);
    }

    public int getYear() {
        return year;
    }

}
