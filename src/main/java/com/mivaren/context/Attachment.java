package com.mivaren.context;

import org.json.JSONObject;

/**
 * An attachment object.
 */
public class Attachment extends CkBase {
    private static final String TAG = "Attachment";

    public Attachment(String jsonData) {
        super(jsonData);
    }

    public Attachment(JSONObject jsonObject) {
        super(jsonObject);
    }

    /** @return the content type of this attachment */
    public String ContentType() {
        return optString(jsonObj, "contentType", "");
    }

    /** @return the Id of this attachment */
    public int Id() {
        // Without a fallback, optInt yields 0 when "id" is absent or not numeric.
        return jsonObj.optInt("id");
    }

    /** @return the title for this attachment */
    public String Title() {
        return optString(jsonObj, "title", "");
    }

    /** @return the URL to this attachment */
    public String Url() {
        return optString(jsonObj, "url", "");
    }
}
