/*
 * TelematicsEvent is a single driving event such as braking or speeding, read on demand from its
 * JSON. Most getters use the one-argument org.json opt calls. A missing double therefore reads as
 * NaN, a missing long as 0 and a missing string as "". Callers must check doubles with
 * Double.isNaN rather than comparing them to zero.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelematicsEvent extends CkBase {

    private static final String TAG = "TelematicsEvent";

    /**
     * The trip value is parsed as a nested JSON string into a new Drive. If that construction
     * throws, the exception is logged at debug level and null is returned.
     */
    public Drive getDrive() {
        Drive drive = null;
        try { drive = new Drive( jsonObj.optString("trip")); } catch (Exception e) {
            Diag.d(TAG, "Exception in ctor", e);
        }
        return drive;
    }

    public long getDuration() {
        return jsonObj.optLong("dur");
    }

    public long getId() { return jsonObj.optLong("id", 0); }

    public String getLabel() {
        return jsonObj.optString("label");
    }

    public double getLatitude() {
        return jsonObj.optDouble("lat");
    }

    public double getLongitude() {
        return jsonObj.optDouble("lng");
    }

    /**
     * These points are {lat, lng} objects, unlike Route's arrays. Elements that are not objects
     * are skipped, but a (0, 0) point is kept.
     */
    public ArrayList<Point> getMapPoints() {
        ArrayList<Point> mapPoints = new ArrayList<>();
        JSONArray jsonMapPoints = jsonObj.optJSONArray("mapPoints");
        if (jsonMapPoints != null) {
            for (int i = 0; i < jsonMapPoints.length(); i++) {
                JSONObject jsonMp = jsonMapPoints.optJSONObject(i);
                if (jsonMp != null) {
                    double lat = jsonMp.optDouble("lat", 0.0);
                    double lng = jsonMp.optDouble("lng", 0.0);
                    mapPoints.add(new Point(lat, lng));
                }
            }
        }
        return mapPoints;
    }

    public double getSeverity() {
        return jsonObj.optDouble("severity");
    }

    public double getSeverityUnscaled() {
        return jsonObj.optDouble("severityUnscaled");
    }

    public double getSpdAvg() {
        return jsonObj.optDouble("spdAvg");
    }

    public double getSpdExcessAvg() {
        return jsonObj.optDouble("spdExcessAvg");
    }

    public double getSpdLimitMax() {
        return jsonObj.optDouble("spdLimitMax");
    }

    public double getSpdLimitMin() {
        return jsonObj.optDouble("spdLimitMin");
    }

    public double getSpdMax() { return jsonObj.optDouble("spdMax"); }

    public double getSpeed() {
        return jsonObj.optDouble("spd");
    }

    // Returns the minimum speed limit; for speed events without one,
    // falls back to the unscaled severity.
    public double getSpeedLimit() {
        // A missing "spdLimitMin" reads as NaN and is treated the same as 0.0.
        double speedLimit = getSpdLimitMin();
        // For example, a SPEED event with no spdLimitMin and severityUnscaled 12.5 returns 12.5. A
        // BRAKE event with no limit returns NaN.
        if ((speedLimit == 0.0 || Double.isNaN(speedLimit)) && getType() == TelematicsEventType.SPEED) {
            speedLimit = getSeverityUnscaled();
        }
        return speedLimit;
    }

    public long getTime() {
        return getTimeStamp("time", "timeZone");
    }

    public TimeZone getTimeZone() {
        return GetTimeZoneIfExist("timeZone");
    }

    public String getTripId() {
        return jsonObj.optString("tripId");
    }

    /**
     * A missing type gives "", which maps to UNKNOWN.
     */
    public TelematicsEventType getType() {
        return TelematicsEventType.eventType( jsonObj.optString("type") );
    }

    public TelematicsEvent(JSONObject json) {
        super(json);
    }
    private TelematicsEvent(String str) {
        super(str);
    }

}
