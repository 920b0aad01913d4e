/*
 * Gson body for a token request whose device type is always "ANDROID".
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

public class TwilioTokenRequest {
    @SerializedName("deviceType")
    private String deviceType;

    public TwilioTokenRequest() {
        this.deviceType = "ANDROID";
    }
}
