package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job template as the engine lists it.
 */
public class JobTemplate extends CkBase {

    public JobTemplate(JSONObject jsonObj) {
        super(jsonObj);
    }

    /**
     * A missing assignee yields an identity built from "{}", as in Job.
     */
    public IdentityHuman AssigneeIdentity() {
        try {
            return new IdentityHuman(jsonObj.getJSONObject("assigneeIdentity"));
        } catch (JSONException ex) {
            return new IdentityHuman("{}");
        }
    }

    public int Id() { return jsonObj.optInt("id"); }

    public boolean IsSchedulable() { return jsonObj.optBoolean("isSchedulable", false); }

    public int TimeEstimateMinutes() { return jsonObj.optInt("timeEstimateMinutes"); }

    public String Title() { return optString(jsonObj, "title", ""); }
}
