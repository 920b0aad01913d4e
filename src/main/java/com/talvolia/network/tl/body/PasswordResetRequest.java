/*
 * Gson body carrying the username for a password reset. A null or empty user leaves the field
 * null, and Gson omits null fields by default.
 */
package com.talvolia.network.tl.body;

import app.util.AppUtils;

import com.google.gson.annotations.SerializedName;

public class PasswordResetRequest {
    @SerializedName("username")
    private String username;

    public PasswordResetRequest(String user) {
        if (!AppUtils.isNullOrEmpty(user)) {
            this.username = user;
        }
    }

    public String getUsername() {
        return username;
    }
}
