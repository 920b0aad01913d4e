/*
 * Wraps one link between two jobs as a JSON object. The link type is stored as a capitalised code
 * and converted to and from the LinkType enum, with unknown standing for any unrecognised or
 * absent code. The two jobs at either end are exposed as new Job wrappers, and either accessor
 * returns null when its side is absent.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class JobLink extends CkBase {

    public enum LinkType {
        unknown,
        parentOf,
        contains,
        blocks,
        relatesTo,
        duplicates,
    }

    private static final String TAG = "JobLink";

    public JobLink(JSONObject jsonObj) {
        super(jsonObj);
    }

    public JobLink(String data) { super(data); }

    /**
     * Maps unknown to "", and LinkType() maps "" back to unknown, so every constant round-trips.
     */
    public static String LinkTypeId(LinkType link) {
        switch (link) {
            case parentOf:
                return "ParentOf";
            case contains:
                return "Contains";
            case blocks:
                return "Blocks";
            case relatesTo:
                return "RelatesTo";
            case duplicates:
                return "Duplicates";
            default:
                return "";
        }
    }

    public String JobLinkTypeId() { return optString(jsonObj, "jobLinkTypeId", ""); }

    public LinkType LinkType() {
        switch (JobLinkTypeId()) {
            case "ParentOf":
                return LinkType.parentOf;
            case "Contains":
                return LinkType.contains;
            case "Blocks":
                return LinkType.blocks;
            case "RelatesTo":
                return LinkType.relatesTo;
            case "Duplicates":
                return LinkType.duplicates;
            default:
                return LinkType.unknown;
        }
    }

    /**
     * Returns null rather than an empty Job when "objectJob" is missing.
     */
    public Job ObjectJob() {
        try {
            return new Job(jsonObj.getJSONObject("objectJob"));
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Returns a boxed Double that is 0.0 when "order" is absent.
     */
    public Double Order() { return jsonObj.optDouble("order", 0); }

    public Job SubjectJob() {
        try {
            return new Job(jsonObj.getJSONObject("subjectJob"));
        } catch (JSONException ex) {
            return null;
        }
    }
}
