/*
 * ScheduleOverride is a read-only view of a schedule override event: its UUID, timestamp, event
 * type string and organization.
 */
package com.mivaren.context;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleOverride extends CkBase {

    private static final String TAG = "ScheduleOverride";

    public UUID Id() {
        return GetUuid("id");
    }
    /**
     * Only the first element of orgs is read. A missing or empty array, or a missing orgId, logs a
     * warning and returns 0.
     */
    public int OrgId() {
        int orgId = 0;
        try {
            JSONArray orgs = jsonObj.getJSONArray("orgs");
            orgId = orgs.getJSONObject(0).getInt("orgId");
        } catch (JSONException e) {
            Diag.w(TAG, "Excpetion reading override org id");
        }
        return orgId;
    }
    public long Time() {
        return jsonObj.optLong("time", 0);
    }
    public String Type() {
        return jsonObj.optString("eventTypeId", "");
    }

    private ScheduleOverride(String jsonStr) {
        super(jsonStr);
    }
}
