/*
 * Holds one address for display and editing, either copied field by field from a mivaren Address
 * or built empty and filled through setters. The OrEmpty getters turn null into an empty string,
 * and getAddressString joins the non-empty parts into one line. The country is kept as a code that
 * getCountryName and setCountryName translate to and from its display name in the default locale.
 * The address type becomes a localized label through getTypeDisplayable and turns back through
 * setTypeDisplayable; both read the same string resources, so a label picked from the list maps
 * back to its type.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.content.res.Resources;

import com.mivaren.context.Address;

import java.util.ArrayList;
import java.util.Locale;

import org.aaafoundation.fleet.R;

/**
 * Mutable address model that can be copied from a mivaren Address. The no-arg form starts with
 * empty strings, zero ids and coordinates, and the work type.
 */
public class BWAddress {

    // Persisted Data

    private int id;
    /**
     * The no-arg constructor sets this to _work_, and setTypeDisplayable is the only method here
     * that changes it.
     */
    private Address.AddressType addressType;
    private String label;
    private String line1;
    private String line2;
    private String city;
    private String state;
    /**
     * Treated as a country code by getCountryName; setCountryName stores the empty string when no
     * country's display name matches.
     */
    private String countryId;
    private String postalCode;
    private double lat;
    private double lng;
    private int orgId;
    private String orgName;

    /**
     * Maps both null and the empty string to the empty string and returns any other value
     * unchanged, so callers can append or compare without null checks.
     */
    public static String sanitizeEmpty(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        } else {
            return value;
        }
    }

    public BWAddress() {
        id = 0;
        label = "";
        addressType = Address.AddressType._work_;
        line1 = "";
        line2 = "";
        city = "";
        state = "";
        countryId = "";
        postalCode = "";
        lat = 0.0;
        lng = 0.0;
        orgId = 0;
        orgName = "";
    }

    /**
     * Copies each field exactly as the Address returns it, with no null handling; the OrEmpty
     * getters cover fields that may be null.
     */
    public BWAddress(Address address) {
        this.id = address.Id();
        this.label = address.Label();
        this.addressType = address.AddressType();
        this.countryId = address.CountryId();
        this.state = address.State();
        this.city = address.City();
        this.line1 = address.Line1();
        this.line2 = address.Line2();
        this.postalCode = address.PostalCode();
        this.lat = address.Lat();
        this.lng = address.Lng();
        this.orgId = address.OrgId();
        this.orgName = address.OrgName();
    }

    public int getId() {
        return id;
    }

    public Address.AddressType getAddressType() {return addressType; }

    public String getLabel() {
        return label;
    }

    public String getLabelOrEmpty() { return label != null ? label : ""; }

    public String getLine1() {
        return line1;
    }

    public String getLine1OrEmpty() { return sanitizeEmpty(line1); }

    public String getLine2() {
        return line2;
    }

    public String getLine2OrEmpty() { return sanitizeEmpty(line2); }

    public String getCity() {
        return city;
    }

    public String getCityOrEmpty() { return sanitizeEmpty(city); }

    public String getState() {
        return state;
    }

    public String getStateOrEmpty() { return sanitizeEmpty(state); }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        // Builds a locale with only a country part, so getDisplayCountry names that country in the
        // default locale's language; for example "DE" gives "Germany" under an English locale.
        String countryName = new Locale("", countryId).getDisplayCountry();
        // An empty result, as from an empty code, falls back to the country name of the default
        // locale itself.
        if (countryName == null || countryName.isEmpty()) {
            countryName = Locale.getDefault().getDisplayCountry();
        }
        return countryName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPostalCodeOrEmpty() { return sanitizeEmpty(postalCode); }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgNameOrEmpty() { return sanitizeEmpty(orgName); }

    // Public Data Accessors

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String name){
        // Linear search over all ISO country codes, comparing each one's display name in the
        // default locale exactly and case-sensitively with the given name; the first match wins,
        // so "France" under an English locale stores "FR".
        String[] isoCountryCodes = Locale.getISOCountries();
        String isoCountryCode = "";
        for( String element : isoCountryCodes){
            Locale locale = new Locale("", element);
            String _name = locale.getDisplayCountry();
            if(_name.equals(name)){
                isoCountryCode = element;
                break;
            }
        }
        // With no match the code becomes the empty string, so a name in another language or with
        // different case clears the country.
        this.countryId = isoCountryCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    // Utility

    public String getAddressString(Context context) {

        // Appends line1, line2, postal code, city, state and country code in that order, skipping
        // null or empty parts; each part except the country is followed by a space.
        StringBuilder sb = new StringBuilder();

        if (line1 != null && !line1.isEmpty()) sb.append(line1).append(" ");
        if (line2 != null && !line2.isEmpty()) sb.append(line2).append(" ");
        if (postalCode != null && !postalCode.isEmpty()) sb.append(postalCode).append(" ");
        if (city != null && !city.isEmpty()) sb.append(city).append(" ");
        if (state != null && !state.isEmpty()) sb.append(state).append(" ");
        if (countryId != null && !countryId.isEmpty()) sb.append(countryId);

        // For example line1 "1 Main St", city "Springfield" and countryId "US" give "1 Main St
        // Springfield US"; without a country code the result ends in a space.
        String abbreviatedAddress = sb.toString();

        // Only when every part is missing does the NA resource string replace the empty result.
        if (abbreviatedAddress.isEmpty()) {
            abbreviatedAddress = context.getString(R.string.NA);
        }

        return abbreviatedAddress;
    }

    /**
     * The list follows AddressType.values() order, so index i holds the label of values()[i], and
     * passing that entry to setTypeDisplayable sets that type again.
     */
    public static ArrayList<String> getAllTypesDisplayable(Context context) {
        ArrayList<String> displayableTypes = new ArrayList<>();
        Address.AddressType[] types = Address.AddressType.values();
        for (int i = 0; i < types.length; i++) {
            displayableTypes.add(getTypeDisplayable(context, types[i]));
        }
        return displayableTypes;
    }

    public void setTypeDisplayable(Context context, String displayableType) {

        // Compares against each localized label in turn; a string matching none of them leaves
        // addressType unchanged rather than resetting it.
        Resources resources = context.getResources();

        //I18N

        if (displayableType.equals(resources.getString(R.string.AddressTypeHome))) {
            addressType = Address.AddressType._home_;
        }
        else if (displayableType.equals(resources.getString(R.string.AddressTypeWork))) {
            addressType = Address.AddressType._work_;
        }
        else if (displayableType.equals(resources.getString(R.string.AddressTypeDelivery))) {
            addressType = Address.AddressType._delivery_;
        }
        else if (displayableType.equals(resources.getString(R.string.AddressTypePickup))) {
            addressType = Address.AddressType._pickup_;
        }
        else if (displayableType.equals(resources.getString(R.string.AddressTypeOther))) {
            addressType = Address.AddressType._other_;
        }
    }

    public String getTypeDisplayable(Context context) {
        return getTypeDisplayable(context, addressType);
    }

    /**
     * Switching on the enum throws NullPointerException for a null type; _other_ and any type
     * without its own case map to the AddressTypeOther label.
     */
    public static String getTypeDisplayable(Context context, Address.AddressType type) {

        int resourceId = 0;

        switch (type) {
            case _home_:
                resourceId = R.string.AddressTypeHome;
                break;
            case _work_:
                resourceId = R.string.AddressTypeWork;
                break;
            case _delivery_:
                resourceId = R.string.AddressTypeDelivery;
                break;
            case _pickup_:
                resourceId = R.string.AddressTypePickup;
                break;
            case _other_:
            default:
                resourceId = R.string.AddressTypeOther;
                break;
        }

        return context.getResources().getString(resourceId);
    }
}
