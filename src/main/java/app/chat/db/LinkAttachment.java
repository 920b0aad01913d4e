/*
 * Link attachment with a normalized URL. The report flag marks links that came from a "report"
 * payload.
 */
package app.chat.db;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAttachment {
    public String url;

    public boolean report;

    public LinkAttachment(String url) {
        if ((url.startsWith("http://") || url.startsWith("https://"))) {
        } else {
            url = "https://" + url;
        }

        this.url = url;
        this.report = false;
    }

    /**
     * Both "link" and "report" types yield a link; only "report" sets report to true. Any other
     * type throws.
     */
    public static LinkAttachment fromJson(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        if ("link".equals(type)) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            return new LinkAttachment(jsonData.getString("url"));
        } else if ("report".equals(type)) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            LinkAttachment linkAttachment = new LinkAttachment(jsonData.getString("url"));
            linkAttachment.report = true;
            return linkAttachment;
        }
        throw new JSONException("Not found");
    }
}
