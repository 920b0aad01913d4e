/*
 * Registration body built through two factories, one keyed by username and one by external ID.
 * Each factory sets the password and language and leaves the other identifier null. First and last
 * names are optional and are added afterwards; empty values are ignored, so those fields stay null
 * and Gson omits them.
 */
package com.talvolia.network.tl.body;

import app.util.AppUtils;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {
    @SerializedName("externalId")
    private String externalId;

    @SerializedName("username")
    private String username;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("password")
    private String password;

    @SerializedName("languageId")
    private String languageId;

    /**
     * The private constructor forces callers through the factories, which guarantees that exactly
     * one identifier path is chosen.
     */
    private RegisterRequest() {

    }

    public static RegisterRequest withUsername(String username, String password, String language) {

        RegisterRequest req = new RegisterRequest();
        req.username = username;
        req.password = password;
        req.languageId = language;
        return req;
    }

    public static RegisterRequest withExternalId(String extId, String password, String language) {

        RegisterRequest req = new RegisterRequest();
        req.externalId = extId;
        req.password = password;
        req.languageId = language;
        return req;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns whichever identifier the request was built with. For example, withExternalId("E1",
     * ...) has a null username, so this returns "E1".
     */
    public String getUser() {
        return AppUtils.isNullOrEmpty(username) ? externalId : username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Null or empty input leaves any earlier value in place, so a name cannot be cleared through
     * this setter.
     */
    public void setFirstName(String firstName) {
        if (!AppUtils.isNullOrEmpty(firstName)) {
            this.firstName = firstName;
        }
    }

    public void setLastName(String lastName) {
        if (!AppUtils.isNullOrEmpty(lastName)) {
            this.lastName = lastName;
        }
    }

}
