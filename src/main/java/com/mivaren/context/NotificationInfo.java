/*
 * Holds the channel id, title, text and small icon resource id of a notification as an immutable
 * value, and converts it to and from a flat JSON string whose keys match the field names. Equality
 * and hashing compare all four fields, with two null strings counting as equal. As a result, two
 * instances with the same values, nulls included, are equal and hash alike.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the engine's foreground notification shows. serialize/deserialize store it in the SDK
 * preferences as JSON.
 */
public class NotificationInfo {
    private static final String TAG = "NotificationInfo";

    private final String channelId;
    private final String title;
    private final String text;
    private final int smallIconResId;

    public NotificationInfo(String channelId, String title, String text, int smallIconResId) {
        this.channelId = channelId;
        this.title = title;
        this.text = text;
        this.smallIconResId = smallIconResId;
    }

    public String getChannelId() { return channelId; }

    public String getTitle() { return title; }

    public String getText() { return text; }

    public int getSmallIconResId() { return smallIconResId; }

    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelId", channelId);
            json.put("title", title);
            json.put("text", text);
            // org.json's put with a null value removes the key, so a null field is simply absent
            // from the output.
            json.put("smallIconResId", smallIconResId);
        } catch (JSONException e) {
            // A failure is logged and the JSON built so far is still returned, so this method does
            // not pass JSONException on.
            Diag.w(TAG, "Failed to serialize", e);
        }
        return json.toString();
    }

    /**
     * Returns null when s is not a JSON object.
     */
    public static NotificationInfo deserialize(String s) {
        try {
            JSONObject json = new JSONObject(s);
            // Missing keys give null strings and a 0 icon id, so a partial object still yields an
            // instance.
            return new NotificationInfo(CkBase.optString(json, "channelId", null), CkBase.optString(json, "title", null),
                    CkBase.optString(json, "text", null), json.optInt("smallIconResId", 0));
        } catch (JSONException e) {
            Diag.w(TAG, "Failed to deserialize", e);
            return null;
        }
    }

    /**
     * Null-aware string equality used by equals.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationInfo)) return false;
        NotificationInfo that = (NotificationInfo) o;
        return smallIconResId == that.smallIconResId && same(channelId, that.channelId)
                && same(title, that.title) && same(text, that.text);
    }

    @Override
    public int hashCode() {
        int result = channelId != null ? channelId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + smallIconResId;
        return result;
    }
}
