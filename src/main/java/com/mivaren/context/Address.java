package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an address read from its JSON representation.
 */
public class Address extends CkBase
{
    /** Defines the address types. */
    @SuppressWarnings("WeakerAccess")
    public enum AddressType {
        /** the address is the user's home address */
        _home_,
        /** the address is the user's work address */
        _work_,
        /** the address is a delivery location */
        _delivery_,
        /** the address is a pickup location */
        _pickup_,
        /** the address is some other location */
        _other_
    }

    // Address types, as known by the server
    private static final String Pickup		= "Pickup";
    /**
     * These strings must match the server's addressType values exactly. AddressType() and
     * AddressTypeId(AddressType) both use them, which keeps the two conversions inverse to each
     * other.
     */
    private static final String Home		= "Home";
    private static final String Work		= "Work";
    private static final String Other		= "Other";
    private static final String Delivery	= "Delivery";

    private static final String TAG = "Address";

    public Address(String jsonData)
    {
        super(jsonData);
    }

    public Address(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    /**
     * @return the raw address type string, or "" if absent.
     */
    private String AddressTypeId()
    {
        return optString(jsonObj, "addressType", "");
    }

    /**
     * See {@link AddressType} for more description.
     *
     * @return the {@link AddressType} attribute.
     */
    public AddressType AddressType()
    {
        String addressTypeId = AddressTypeId();
        // String switch matching is case sensitive, so "home" is not Home and falls through to
        // _other_. A missing type gives "" and also ends as _other_.
        switch(addressTypeId) {
            case Pickup:
                return AddressType._pickup_;
            case Home:
                return AddressType._home_;
            case Work:
                return AddressType._work_;
            case Other:
                return AddressType._other_;
            case Delivery:
                return AddressType._delivery_;
        }

        // Default case scenario
        return AddressType._other_;
    }

    /**
     * @return the city component of the address.
     */
    public String City()
    {
        return optString(jsonObj, "city", "");
    }

    /**
     * @return the country code of the address.
     */
    public String CountryId()
    {
        return optString(jsonObj, "countryId", "");
    }

    /**
     * Returns the Address Id.
     *
     * @return the Address Id
     */
    public int Id()
    {
        // A missing id reads as 0, so 0 cannot be told apart from an absent id.
        return jsonObj.optInt("id", 0);
    }

    /**
     * @return the user-specified name for the address.
     */
    public String Label()
    {
        return optString(jsonObj, "label", "");
    }

    /**
     * @return the latitude component of the address.
     */
    public double Lat()
    {
        // A missing coordinate reads as 0.0, which is also a valid latitude.
        return jsonObj.optDouble("lat", 0.0);
    }

    /**
     * @return the 'Line 1' portion of the address.
     */
    public String Line1()
    {
        return optString(jsonObj, "line1", "");
    }

    /**
     * @return the 'Line 2' portion of the address.
     */
    public String Line2()
    {
        return optString(jsonObj, "line2", "");
    }

    /**
     * @return the longitude component of the address.
     */
    @SuppressWarnings("unused")
    public double Lng()
    {
        return jsonObj.optDouble("lng", 0.0);
    }

    /**
     * @return Id of the organization that this user belongs to, or 0 if unavailable
     */
    public int OrgId()
    {
        int result = 0;

        try {
            // getJSONObject throws JSONException when "org" is missing or is not an object. That
            // exception is swallowed and the result stays 0.
            JSONObject orgJson = jsonObj.getJSONObject("org");

            result = orgJson.optInt("id", 0);
        } catch (JSONException e) {}

        return result;
    }

    /**
     * @return Name of the organization that this user belongs to, can be "" if organization is unknown
     */
    public String OrgName()
    {
        String result = "";

        try {
            // A missing or non-object "org" is swallowed the same way, leaving "".
            JSONObject orgJson = jsonObj.getJSONObject("org");

            result = optString(orgJson, "name", "");
        } catch (JSONException e) {}

        return result;
    }

    /**
     * @return the postal code portion of the address.
     */
    public String PostalCode()
    {
        return optString(jsonObj, "postalCode", "");
    }

    /**
     * @return the state portion of the address.
     */
    public String State()
    {
        return optString(jsonObj, "state", "");
    }

    /**
     * This is the inverse of AddressType() for every constant. A null addressType throws
     * NullPointerException at the switch rather than returning Other.
     */
    public static String AddressTypeId(AddressType addressType)
    {
        switch(addressType) {
            case _home_:
                return Home;
            case _work_:
                return Work;
            case _delivery_:
                return Delivery;
            case _pickup_:
                return Pickup;
            case _other_:
            default:
                return Other;
        }
    }
}
