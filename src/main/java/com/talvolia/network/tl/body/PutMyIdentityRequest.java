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

    @SerializedName("phone")
    private String phone;

    @SerializedName("pushToken")
    private String pushToken;

    public PutMyIdentityRequest(String firstName, String lastName, String email, String phone, String pushToken) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.pushToken = pushToken;
    }
}
