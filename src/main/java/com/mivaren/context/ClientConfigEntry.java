/*
 * Wraps one client configuration object parsed from a JSON string; getId returns its "id", or an
 * empty string when absent.
 */
package com.mivaren.context;

public class ClientConfigEntry extends CkBase {
    public ClientConfigEntry(String src) {super(src);}

    public String getId(){return jsonObj.optString("id", "");};

    @Override
    public String toString() {
        return new StringBuilder("ClientConfigEntry{ ")
                .append(ToJsonStr())
                .append(" }")
                .toString();
    }
}
