package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A score report: the driver's weekly scores, the groups scored, the driver's rank in each group
 * and each group's statistics. Missing lists read as empty.
 */
public class DrivingScoreReport extends CkBase {

    public DrivingScoreReport(JSONObject jsonObj) {
        super(jsonObj);
    }

    public ArrayList<DriveScore> DriveScores() {
        return GetObjectArray("driveScores", DriveScore.class);
    }

    public ArrayList<Group> Groups() {
        return GetObjectArray("groups", Group.class);
    }

    public ArrayList<Rank> Ranks() {
        return GetObjectArray("ranks", Rank.class);
    }

    public ArrayList<Stat> Stats() {
        return GetObjectArray("stats", Stat.class);
    }
}
