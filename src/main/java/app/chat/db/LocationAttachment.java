/*
 * Location attachment parsed from a message payload's data.lat and data.lng.
 */
package app.chat.db;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAttachment {
    public double latitude;

    public double longitude;

    public LocationAttachment(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LocationAttachment fromJson(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        // "alarm" and "location" payloads both produce a location. Any other type throws, as does
        // a missing or non-numeric lat or lng.
        if ("alarm".equals(type) || "location".equals(type)) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            return new LocationAttachment(jsonData.getDouble("lat"), jsonData.getDouble("lng"));
        }
        throw new JSONException("Not found");
    }
}
