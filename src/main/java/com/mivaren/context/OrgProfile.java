package com.mivaren.context;

import org.json.JSONObject;

/**
 * An identity's profile within one organization.
 */
public class OrgProfile extends CkBase {

    public OrgProfile(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String ExternalId() { return optString(jsonObj, "externalId", ""); }

    public String JobTitle() { return optString(jsonObj, "jobTitle", ""); }

    /**
     * Reads "org": {"id", "name"}, as Job.OrgId does; 0 when absent.
     */
    public int OrgId() {
        JSONObject org = jsonObj.optJSONObject("org");
        return org == null ? 0 : org.optInt("id");
    }

    public String OrgName() {
        JSONObject org = jsonObj.optJSONObject("org");
        return org == null ? "" : optString(org, "name", "");
    }
}
