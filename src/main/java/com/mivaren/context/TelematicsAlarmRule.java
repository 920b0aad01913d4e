/*
 * TelematicsAlarmRule describes an alarm rule read from JSON: id, name, three activity flags, an
 * audio file under audioFileAndroid and a triggering Condition under conditionTelematicsEvent.
 * Both nested objects are built fresh on each call. When the key is missing, an empty default
 * object is returned instead of null.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

public class TelematicsAlarmRule extends CkBase {
    private static final String TAG = "TelematicsAlarmRule";

    /**
     * Condition holds the event type, minimum threshold and minimum duration that trigger the
     * rule.
     */
    public static class Condition extends CkBase {
        public long getMinDurMs() {
            return jsonObj.optLong("telematicsEventDurMsMin", 0);
        }
        public double getMinThreshold() {
            return jsonObj.optDouble("telematicsEventThresholdMin", 0.0);
        }
        /**
         * A missing or unknown type id maps to UNKNOWN through TelematicsEventType.eventType.
         */
        public TelematicsEventType getType() {
            return TelematicsEventType.eventType( optString(jsonObj,"telematicsEventTypeId", "") );
        }
        /**
         * This flag defaults to true when absent, while the rule's own flags default to false.
         */
        public boolean isRealTime() {
            return jsonObj.optBoolean("telematicsEventIsRealTime", true);
        }

        private Condition() {}
        private Condition(String jsonStr) {
            super(jsonStr);
        }
        private Condition(JSONObject json) {
            super(json);
        }
    }

    /**
     * If audioFileAndroid is missing or not an object, the empty File made first is returned.
     */
    public File getAudioFile() {
        File f = new File();
        try {
            f = new File(jsonObj.getJSONObject("audioFileAndroid"));
        } catch (JSONException e) {
        }
        return f;
    }

    public Condition getCondition() {
        Condition c = new Condition();
        try {
            c = new Condition(jsonObj.getJSONObject("conditionTelematicsEvent"));
        } catch (JSONException e) {
        }
        return c;
    }

    public long getId() {
        return jsonObj.optLong("id", 0);
    }

    public String getName() {
        return optString(jsonObj, "name", "");
    }

    public boolean isActive() {
        return jsonObj.optBoolean("isActive", false);
    }

    public boolean isAlertActive() {
        return jsonObj.optBoolean("isAlertActive", false);
    }

    public boolean isAlertDriver() {
        return jsonObj.optBoolean("isAlertDriver", false);
    }


    /**
     * The no-argument constructor is used only through nested access; rules are otherwise built
     * from JSON.
     */
    private TelematicsAlarmRule() {}
    private TelematicsAlarmRule(String jsonStr) {
        super(jsonStr);
    }
    private TelematicsAlarmRule(JSONObject json) {
        super(json);
    }
}
