/*
 * Gson maps the server's account JSON onto these fields, which are read only through getters.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Account of the signed-in user as the server reports it.
 */
public class UserAccount
{
    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    /**
     * The JSON key with the is prefix maps to a plain field name, and an absent key leaves the
     * boolean false.
     */
    @SerializedName("isCustomer")
    private boolean customer;

    @SerializedName("isSdkMonitoring")
    private boolean sdkMonitoring;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isCustomer() {
        return customer;
    }

    public boolean isSdkMonitoring() {
        return sdkMonitoring;
    }
}
