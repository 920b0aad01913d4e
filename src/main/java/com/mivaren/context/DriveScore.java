/*
 * Wraps a JSON object of drive or week scores and reads values from it, with the object held by
 * the CkBase base class. Score builds a camel-cased field name from an optional "last" prefix, a
 * scope prefix and an indicator name, then reads that field as a double. The other accessors read
 * fixed keys, and every accessor returns a default when its key is absent.
 */
package com.mivaren.context;

import java.util.Locale;

import org.json.JSONObject;

/**
 *	    DriveScore encapsulates retrieved drive or week scores for a user
 */
public class DriveScore extends CkBase {
    public enum Scope {COMMON, CITY, HIGHWAY}
    public enum Indicator {TOTAL, COOL, ALERT, ECO, ACCELERATION, DECELERATION, CORNERING, JERK, SWERVE, PHONEHANDLING, SPEEDING}

    private static final String TAG = "ScoreReport";

    private DriveScore(String jsonStr) {
        super(jsonStr);
    }

    public DriveScore(JSONObject jsonObj) {
        super(jsonObj);
    }

    /**
     * Gives the lower-camel-case field stem for each indicator, which Score capitalizes when
     * another part comes before it.
     */
    private String indicatorToPrefix(Indicator in) {

        switch (in) {
            case ACCELERATION:
                return "acceleration";
            case TOTAL:
                return "total";
            case COOL:
                return "cool";
            case ALERT:
                return "alert";
            case ECO:
                return "eco";
            case DECELERATION:
                return "deceleration";
            case CORNERING:
                return "cornering";
            case JERK:
                return "jerk";
            case SWERVE:
                return "swerve";
            case PHONEHANDLING:
                return "phoneHandling";
            case SPEEDING:
                return "speeding";
        }
        return "";
    }

    /**
     * COMMON maps to an empty prefix, so common scores use the bare indicator name as their key.
     */
    private String scopeToPrefix(Scope in) {
        switch (in) {
            case COMMON:
                return "";
            case CITY:
                return "city";
            case HIGHWAY:
                return "highway";
        }
        return "";
    }

    /**
     * Traced examples: (CITY, ECO, false) gives "city" + "Eco" = "cityEco"; (COMMON, TOTAL, true)
     * keeps the empty scope and gives "lastTotal"; (HIGHWAY, SPEEDING, true) gives
     * "lastHighwaySpeeding"; (COMMON, COOL, false) gives "cool". A key missing from the JSON
     * yields 0.
     */
    public double Score(Scope scope, Indicator indicator, boolean last) {
        String sPfx = scopeToPrefix(scope);
        if (last && sPfx.length()> 0)
            sPfx = sPfx.substring(0, 1).toUpperCase(Locale.US) + sPfx.substring(1);
        String fPfx = indicatorToPrefix(indicator);
        // The indicator stem is capitalized only when a "last" or scope prefix precedes it, which
        // keeps the key in camel case.
        if ((sPfx.length() > 0) || last)
            fPfx = fPfx.substring(0, 1).toUpperCase(Locale.US) + fPfx.substring(1);
        String key = (last ? "last" : "") + sPfx + fPfx;
        return jsonObj.optDouble(key, 0);
    }

    /**
     *	Returns  the scoring trip category id
     */
    public String TripCategoryId() {
        // Falls back to the string "0" rather than an empty string when the field is missing.
        return jsonObj.optString("tripCategoryId", "0");
    }

    /**
     *   Returns  the cumulative trip distance in meters reported for the week
     */
    public double TripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("tripDistanceMetersWeeklySum", 0);
    }

    /**
     *   Returns  the week string reported for the score
     */
    public String Week() {
        return jsonObj.optString("week", "");
    }
}
