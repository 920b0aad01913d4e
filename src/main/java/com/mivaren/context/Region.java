package com.mivaren.context;

import org.json.JSONObject;

/**
 * A server region: its id (a country code such as "US") and a display label.
 */
public class Region extends CkBase {

    public Region(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String Id() {
        return optString(jsonObj, "id", "");
    }

    public String Label() {
        return optString(jsonObj, "label", "");
    }
}
