/*
 * SdkUpdateStatus reads SDK update information from JSON: current and minimal versions, whether an
 * update exists or is mandatory, and when it becomes mandatory.
 */
package com.mivaren.context;

public class SdkUpdateStatus extends CkBase {

    public String CurrentSdkVersion() {
        return jsonObj.optString("currentSdkVersion", "");
    }

    /**
     * Compares all five fields by value, using equals for the version strings. other must not be
     * null.
     */
    public boolean IsEqual(SdkUpdateStatus other) {
        return  this.UpdateAvailable() == other.UpdateAvailable() &&
                this.UpdateMandatory() == other.UpdateMandatory() &&
                this.CurrentSdkVersion().equals(other.CurrentSdkVersion()) &&
                this.MinimalSdkVersion().equals(other.MinimalSdkVersion()) &&
                this.UpdateMandatoryTimeStamp() == other.UpdateMandatoryTimeStamp();
    }

    public String MinimalSdkVersion() {
        return jsonObj.optString("minimalSdkVersion", "");
    }

    public boolean UpdateAvailable() {
        return jsonObj.optBoolean("updateAvailable", false);
    }

    public boolean UpdateMandatory() {
        return jsonObj.optBoolean("updateMandatory", false);
    }

    public long UpdateMandatoryTimeStamp() {
        return jsonObj.optLong("updateMandatoryTimeStamp", 0);
    }


    /**
     * Prints the full backing JSON through the inherited ToJsonStr rather than listing fields one
     * by one.
     */
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("SdkUpdateStatus{ ");
        out.append(ToJsonStr());
        out.append(" }");

        return out.toString();
    }

    public SdkUpdateStatus(String jsonStr) {
        super(jsonStr);
    }
}
