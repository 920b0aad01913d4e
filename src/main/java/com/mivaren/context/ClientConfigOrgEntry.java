/*
 * Wraps one organisation entry. getOrgId reads "orgId", giving 0 when it is absent or not numeric,
 * and clientConfigEntries turns the nested "clientConfigs" array into separate ClientConfigEntry
 * copies.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientConfigOrgEntry extends CkBase {
    public ClientConfigOrgEntry(String src) {super(src);}

    public int getOrgId(){ return jsonObj.optInt("orgId", 0);};

    public List<ClientConfigEntry> clientConfigEntries(){
        List<ClientConfigEntry> ret = new ArrayList<>();
        try {
            // A missing array makes the catch return an empty list; elements that are not objects
            // are skipped.
            JSONArray jsArr = jsonObj.getJSONArray("clientConfigs");
            for (int i=0; i<jsArr.length(); i++) {
                JSONObject jsObj = jsArr.optJSONObject(i);
                if (jsObj != null) {
                    ret.add( new ClientConfigEntry(jsObj.toString()));
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public String toString() {
        return new StringBuilder("ClientConfigOrgEntry{ ")
                .append(ToJsonStr())
                .append(" }")
                .toString();
    }
}
