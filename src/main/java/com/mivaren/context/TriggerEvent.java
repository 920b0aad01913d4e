/*
 * Wraps a JSON object and reads its "__typename" field to classify the event as a telematics event
 * or as unknown.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class TriggerEvent extends CkBase {
    private static final String TAG = "TriggerEvent";

    public enum Typename {
        telematicsEvent,
        unknown
    }

    public TriggerEvent(JSONObject object) {
        super(object);
    }

    private String TypenameStr() {
        return CkBase.optString(this.jsonObj, "__typename", "");
    }

    /**
     * Only the exact, case-sensitive "TelematicsEvent" maps to telematicsEvent; a missing field
     * reads as "" and gives unknown.
     */
    public Typename Typename() {
        String typename = TypenameStr();
        typename.hashCode();
        return !typename.equals("TelematicsEvent") ? Typename.unknown : Typename.telematicsEvent;
    }

    public TriggerEvent(String str) {
        super(str);
    }
}
