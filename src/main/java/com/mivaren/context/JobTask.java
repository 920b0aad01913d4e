/*
 * Wraps one job task held as JSON and turns it into a typed object. newInstance reads the
 * "jobTaskTypeId" string, maps it to a JobTaskType through the private JobTaskType(String), and
 * builds the matching subclass, which adds CurrentValue and DefaultValue readers over the same
 * JSON. An unrecognised id yields a plain JobTask. The shared getters read jsonObj with defaults:
 * 0 for missing ints and false for missing booleans.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * One task of a job. newInstance picks the subclass that reads the task's value type.
 */
public class JobTask extends CkBase {

    /**
     * Declaration order is used by ordinal in the job screens and in fragment arguments.
     */
    public enum JobTaskType {
        _boolean_,
        _date_,
        _text_enum_,
        _number_,
        _text_,
        _unknown_,
    }

    public JobTask(JSONObject jsonObj) {
        super(jsonObj);
    }

    public static JobTask newInstance(JSONObject json) {
        // A task whose type id is missing reads as "" and falls to default, giving a base JobTask
        // with no value readers.
        switch (JobTaskType(optString(json, "jobTaskTypeId", ""))) {
            case _boolean_:
                return new JobTaskBoolean(json);
            case _date_:
                return new JobTaskDate(json);
            case _text_enum_:
                return new JobTaskStringEnum(json);
            case _number_:
                return new JobTaskNumber(json);
            case _text_:
                return new JobTaskText(json);
            default:
                return new JobTask(json);
        }
    }

    /**
     * Wire ids to types; any other id, including "", gives _unknown_.
     */
    private static JobTaskType JobTaskType(String jobTaskTypeId) {
        switch (jobTaskTypeId) {
            case "boolean":
                return JobTaskType._boolean_;
            case "date":
                return JobTaskType._date_;
            case "textEnum":
                return JobTaskType._text_enum_;
            case "number":
                return JobTaskType._number_;
            case "text":
                return JobTaskType._text_;
            default:
                return JobTaskType._unknown_;
        }
    }

    public String Description() { return optString(jsonObj, "description", ""); }

    public int Id() { return jsonObj.optInt("id"); }

    public boolean IsRequired() { return jsonObj.optBoolean("isRequired", false); }

    public boolean IsRequiredOnDone() { return jsonObj.optBoolean("isRequiredOnDone", false); }

    /**
     * Parses the id again on each call with the same mapping newInstance uses, e.g. "textEnum"
     * gives _text_enum_.
     */
    public JobTaskType JobTaskType() { return JobTaskType(optString(jsonObj, "jobTaskTypeId", "")); }

    public int JobTemplateTaskId() { return jsonObj.optInt("jobTemplateTaskId"); }

    public String Title() { return optString(jsonObj, "title", ""); }
}
