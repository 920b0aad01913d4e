/*
 * Wraps client configuration JSON parsed from a string. It exposes the top-level "clientConfigs"
 * array as ClientConfigEntry objects and the "orgs" array as ClientConfigOrgEntry objects. A
 * missing array gives an empty list, and elements that are not objects are skipped.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientConfig extends CkBase {
    public ClientConfig(String src) {super(src);}

    public List<ClientConfigEntry> clientConfigEntries(){
        List<ClientConfigEntry> ret = new ArrayList<>();
        try {
            JSONArray jsArr = jsonObj.getJSONArray("clientConfigs");
            for (int i=0; i<jsArr.length(); i++) {
                JSONObject jsObj = jsArr.optJSONObject(i);
                if (jsObj != null) {
                    // Each element is turned back into text and parsed again, so the entry is a
                    // separate copy and changing it leaves this object unchanged.
                    ret.add( new ClientConfigEntry(jsObj.toString()));
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public List<ClientConfigOrgEntry> clientConfigOrgEntries(){
        List<ClientConfigOrgEntry> ret = new ArrayList<>();
        try {
            JSONArray jsArr = jsonObj.getJSONArray("orgs");
            for (int i=0; i<jsArr.length(); i++) {
                JSONObject jsObj = jsArr.optJSONObject(i);
                if (jsObj != null) {
                    ret.add(new ClientConfigOrgEntry(jsObj.toString()));
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }
    /**
     * Returns the same text as ToJsonStr, without the wrapper text that toString adds.
     */
    public String serialize(){ return ToJsonStr();};

    @Override
    public String toString() {
        return new StringBuilder("ClientConfig{ ")
                .append(ToJsonStr())
                .append(" }")
                .toString();
    }
}
