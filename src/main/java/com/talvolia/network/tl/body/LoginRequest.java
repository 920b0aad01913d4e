/*
 * Gson body for the login call: username and password are set once in the constructor and written
 * under the same JSON keys.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the identity login.
 */
public class LoginRequest {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
