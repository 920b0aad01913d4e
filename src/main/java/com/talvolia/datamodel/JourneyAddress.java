/*
 * Stands for one entry in an address picker: either a typed-address result with display spans,
 * distance and an extra id, or a marker entry for the current location or choosing on the map.
 * Each instance gets its own random UUID string id when it is created. Address and coordinates
 * start null and are only filled in through the setters.
 */
package com.talvolia.datamodel;

import android.text.SpannableString;

import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class JourneyAddress
{

    /**
     * New instances start as __unknown__ unless a constructor or setType changes it.
     */
    public enum Type
	{
        __currentLocation__,
        __chooseMapLocation__,
        __address__,
        __unknown__
    }


    private SpannableString primaryText;
    private SpannableString secondaryText;
    private String fullText;
    private String extraId;
    private Type type = Type.__unknown__;
    private String address;
    private LatLng coordinates;
    private int distanceMeters;
    /**
     * Random for each object, so two entries with the same text still have different ids.
     */
    private String id = UUID.randomUUID().toString();

    /**
     * Keeps fullText only as a plain String with its spans dropped, while the primary and
     * secondary texts keep their spans; a null distance becomes 0.
     */
    public JourneyAddress(SpannableString fullText, SpannableString primaryText, SpannableString secondaryText, Integer distanceMeters, String extraId)
    {
        this();
        this.type = JourneyAddress.Type.__address__;
        this.fullText = fullText.toString();
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.extraId = extraId;
        this.distanceMeters = distanceMeters == null ? 0 : distanceMeters;


    }

    public JourneyAddress()
    {

    }

    public JourneyAddress(JourneyAddress.Type type)
    {
        this();
        this.type = type;

    }

    public String getAddress() {

        return address;
    }

    public LatLng getCoordinates() {

        return coordinates;
    }

    public int getDistanceMeters() {

        return distanceMeters;
    }

    public String getExtraId() {

        return extraId;
    }

    /**
     * Never null; an unset value comes back as "".
     */
    public String getFullText() {

        return fullText == null ? "" : fullText;
    }

    public String getId() {

        return id;
    }

    public SpannableString getPrimaryText() {

        return primaryText;
    }

    public SpannableString getSecondaryText() {

        return secondaryText;
    }

    public JourneyAddress.Type getType() {

        return type;
    }

    /**
     * True for the entries that stand for a location rather than a typed address.
     */
    public boolean isLocationType() {

        return type == Type.__currentLocation__ || type == Type.__chooseMapLocation__;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    public void setCoordinates(LatLng coordinates) {

        this.coordinates = coordinates;
    }

    public void setExtraId(String extraId) {

        this.extraId = extraId;
    }

    public void setFullText(String fullText) {

        this.fullText = fullText;
    }

    public void setPrimaryText(SpannableString primaryText) {

        this.primaryText = primaryText;
    }

    public void setSecondaryText(SpannableString secondaryText) {

        this.secondaryText = secondaryText;
    }

    public void setType(JourneyAddress.Type type) {

        this.type = type;
    }
}
