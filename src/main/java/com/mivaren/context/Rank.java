package com.mivaren.context;

import org.json.JSONObject;

/**
 * The driver's rank within one group of a score report.
 */
public class Rank extends CkBase {

    public Rank(JSONObject jsonObj) {
        super(jsonObj);
    }

    /**
     * -1 when "groupId" is missing, as in Stat.
     */
    public int GroupId() {
        return jsonObj.optInt("groupId", -1);
    }

    public int RankPosition() {
        return jsonObj.optInt("rank", 0);
    }

    public int TotalDrivers() {
        return jsonObj.optInt("totalDrivers", 0);
    }
}
