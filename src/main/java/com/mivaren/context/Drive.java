package com.mivaren.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drive: an Activity read from the engine's trip JSON, with the trip fields kept in jsonObj.
 */
public class Drive extends Activity {
    private static final String TAG = "Drive";

    /**
     * Throws when json is not a JSON object; the Activity fields are parsed by Activity.
     */
    public Drive(String json) throws JSONException {
        super(json);
        jsonObj = new JSONObject(json);
    }

    public String ContextTag() {
        return optString(jsonObj, "contextTag", "");
    }

    /**
     * Distance in meters; 0 when absent.
     */
    public double Distance() {
        return jsonObj.optDouble("distance", 0.0);
    }

    public String EndAddress() {
        return optString(jsonObj, "endAddress", "");
    }

    public Point NorthEastBound() {
        return new Point(jsonObj.optDouble("north", 0.0), jsonObj.optDouble("east", 0.0));
    }

    /**
     * Trip category per organization id, read from the "orgCats" object; empty when absent. Keys
     * that are not numbers are skipped.
     */
    public Map<Integer, String> OrgCats() {
        Map<Integer, String> cats = new HashMap<>();
        JSONObject obj = jsonObj.optJSONObject("orgCats");
        if (obj != null) {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    cats.put(Integer.valueOf(key), obj.optString(key, ""));
                } catch (NumberFormatException e) {
                    Diag.w(TAG, "Bad org id " + key);
                }
            }
        }
        return cats;
    }

    /**
     * null when the drive carries no score.
     */
    public DriveScore Score() {
        JSONObject score = jsonObj.optJSONObject("score");
        return score == null ? null : new DriveScore(score);
    }

    public Point SouthWestBound() {
        return new Point(jsonObj.optDouble("south", 0.0), jsonObj.optDouble("west", 0.0));
    }

    public String StartAddress() {
        return optString(jsonObj, "startAddress", "");
    }

    public String TripCategoryId() {
        return optString(jsonObj, "tripCategoryId", "");
    }

    /**
     * The Activity fields as Activity writes them, plus every other field the drive was read with.
     */
    @Override
    public JSONObject ToJson() {
        JSONObject json = super.ToJson();
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.has(key)) {
                try {
                    json.put(key, jsonObj.opt(key));
                } catch (JSONException e) {
                    Diag.w(TAG, "Failed to copy " + key, e);
                }
            }
        }
        return json;
    }
}
