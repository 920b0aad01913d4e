package com.talvolia.network.tl.body;

import app.util.g_2;

import com.google.gson.annotations.SerializedName;

/**
 * Request body holding only the username.
 */
public class PasswordResetRequest {
    @SerializedName("username")
    private String username;

    public PasswordResetRequest(String user) {
        // When g_2.Y(user) holds, username stays null.
        if (!g_2.Y(user)) {
            this.username = user;
        }
    }

    public String getUsername() {
        return username;
    }
}
