/*
 * Gson body holding the identity fields to update; each value is set once in the constructor and
 * written under the key named in its annotation.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for updating the signed-in user's identity.
 */
public class PutMyIdentityRequest {
    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("languageId")
    private String languageId;

    /**
     * Every argument is stored as given; a null stays null, and Gson by default leaves null fields
     * out of the JSON.
     */
    public PutMyIdentityRequest(String firstName, String lastName, String email, String password, String languageId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.languageId = languageId;
    }
}
