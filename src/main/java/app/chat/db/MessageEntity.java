/*
 * A chat message row with its optional attachments. The JSON constructor tries each attachment
 * parser on the same payload. Because each parser accepts only its own type values, at most one of
 * location, link or files is set. After that, the message text may be turned into a link when it
 * is entirely a URL.
 */
package app.chat.db;

import android.util.Patterns;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.AppUtils;

public class MessageEntity {

    public String id;

    public String dialogId;

    public String userId;

    public String text;

    public long date;

    public long index;

    public String title;

    public String description;

    /* ATTACHMENTS */

    public Media media;

    public LinkAttachment link;

    public LocationAttachment location;

    public FilesAttachment files;

    /* END ATTACHMENTS */

    public MessageEntity(String id, String dialogId, String userNum, long date, long index) {
        this.id = id;
        this.dialogId = dialogId;
        this.userId = userNum;
        this.date = date;
        this.index = index;
    }

    /**
     * Key built from dialog and position; dialogId "d1" and index 7 give "d1_7".
     */
    public String uniqueKey() {
        return dialogId + "_" + index;
    }

    /**
     * Detection runs only when no link is set yet. It needs the whole text to match WEB_URL, so
     * "see example.com" gets no link.
     */
    public void setTextAndDetectLink(String text) {
        this.text = text;

        if (AppUtils.isNullOrEmpty(text)) {
            return;
        } else if (this.link == null) {
            if (Patterns.WEB_URL.matcher(text).matches()) {
                this.link = new LinkAttachment(text);
            }
        }
    }

    /**
     * Parse failures are ignored one by one, so a payload with an unknown type still yields a
     * message with just its text.
     */
    public MessageEntity(String id, String dialogId, String userNum, long date, long index, String text, JSONObject messageData) {
        this.id = id;
        this.dialogId = dialogId;
        this.userId = userNum;
        this.date = date;
        this.index = index;

        if (messageData != null) {
            try {
                JSONObject jsonData = messageData.getJSONObject("data");

                // optString with a null fallback leaves title and description null when absent,
                // but "data" itself must be an object or both are skipped.
                this.title = jsonData.optString("title", null);
                this.description = jsonData.optString("description", null);
            } catch (JSONException ignored) {}

            try {
                this.location = LocationAttachment.fromJson(messageData);
            } catch (JSONException ignored) {}

            try {
                this.link = LinkAttachment.fromJson(messageData);
            } catch (JSONException ignored) {}

            try {
                this.files = FilesAttachment.fromJson(messageData);
            } catch (JSONException ignored) {}
        }

        // This call runs last, so a link parsed from the payload takes priority over a link
        // detected in the text.
        setTextAndDetectLink(text);
    }
}
