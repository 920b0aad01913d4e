package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with the Vinli account's email and password.
 */
public class VinliLoginRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public VinliLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
