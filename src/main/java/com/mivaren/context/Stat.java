/*
 * Stat gives read-only access to a group's distance-weighted trip statistics. Each numeric getter
 * defaults to 0.0 when its key is missing.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class Stat extends CkBase {

    public double AlertSumWeightedByTripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("alertSumWeightedByTripDistanceMetersWeeklySum", 0.0);
    }

    public double CoolSumWeightedByTripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("coolSumWeightedByTripDistanceMetersWeeklySum", 0.0);
    }

    /**
     * The default of -1 separates a missing group from a real group id of 0.
     */
    public int GroupId() {
        return jsonObj.optInt("groupId", -1);
    }

    public double TotalSumWeightedByTripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("totalSumWeightedByTripDistanceMetersWeeklySum", 0.0);
    }

    public double TripDistanceMetersSumSum() {
        return jsonObj.optDouble("tripDistanceMetersSumSum", 0.0);
    }

    public double TripDistanceMetersWeeklySumSum() {
        return jsonObj.optDouble("tripDistanceMetersWeeklySumSum", 0.0);
    }

    private Stat(String jsonStr) {
        super(jsonStr);
    }
    public Stat(JSONObject jsonObj) {
        super(jsonObj);
    }
}
