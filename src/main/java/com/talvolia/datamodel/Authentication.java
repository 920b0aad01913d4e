/*
 * Gson fills these public fields from the JSON keys id, accessToken and isConfirmed, and the
 * getters only read them back.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

public class Authentication {
    @SerializedName("id")
    public int id;
    @SerializedName("accessToken")
    public String token;
    @SerializedName("isConfirmed")
    public boolean isConfirmed;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }
}
