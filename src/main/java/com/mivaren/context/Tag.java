/*
 * Tag is a JSON-backed id and value pair, with defaults of 0 and an empty string.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class Tag extends CkBase {

    private static final String TAG = "Tag";

    public int Id() {
        return jsonObj.optInt("id", 0);
    }
    public String Value() {
        return optString(jsonObj,"value", "");
    }

    public Tag(JSONObject tag) { super(tag); }
    public Tag(String jsonStr) {
        super(jsonStr);
    }
}
