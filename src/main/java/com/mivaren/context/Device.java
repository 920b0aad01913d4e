/*
 * Fills the inherited jsonObj with the given push token and the fixed platform "android"; a
 * JSONException is only logged.
 */
package com.mivaren.context;

import org.json.JSONException;

/**
 * The device record sent with a push token.
 */
public class Device extends CkBase {
    private static final String TAG = "Device";

    public Device(String token) {
        super();
        try {
            jsonObj.put("pushToken", token);
            jsonObj.put("platform", "android");
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }
}
