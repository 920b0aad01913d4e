package com.mivaren.context;

import java.util.List;

import org.json.JSONObject;

/**
 * A job log entry for a customer or assignee change: the person's identity before and after.
 */
public class JobLogIdentityHuman extends JobLog {

    public JobLogIdentityHuman(JSONObject jsonObj) {
        super(jsonObj);
    }

    public int AfterId() { return After().optInt("id"); }

    public List<String> AfterPrivateKeys() { return Strings(After(), "privateKeys"); }

    public int BeforeId() { return Before().optInt("id"); }

    public List<String> BeforePrivateKeys() { return Strings(Before(), "privateKeys"); }
}
