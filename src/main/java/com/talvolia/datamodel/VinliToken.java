package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Vinli access token handed back by the backend's oauth login.
 */
public class VinliToken
{
    @SerializedName("accessToken")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
