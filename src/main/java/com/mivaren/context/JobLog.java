package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a job's history. The change it records is read from the "before" and "after"
 * objects by the subclass that newInstance picks for its type.
 */
public class JobLog extends CkBase {

    /**
     * Declaration order is used by ordinal in the job log screens. Wire ids are the names without
     * the underscores, e.g. "addCustomer".
     */
    public enum Type {
        _create_,
        _schedule_,
        _view_,
        _addCustomer_,
        _changeCustomer_,
        _changeAssignee_,
        _addAssignee_,
        _removeAssignee_,
        _addVehicle_,
        _changeVehicle_,
        _changePriority_,
        _changeProgress_,
        _addComment_,
        _addFile_,
        _addStartTime_,
        _changeStartTime_,
        _addEndTime_,
        _changeEndTime_,
        _addDueDate_,
        _changeDueDate_,
        _addTaskValue_,
        _changeTaskValue_,
        _unknown_,
        _addStartTimeEstimate_,
        _changeStartTimeEstimate_,
        _addEndTimeEstimate_,
        _changeEndTimeEstimate_,
    }

    private static final String TAG = "JobLog";

    public JobLog(JSONObject jsonObj) {
        super(jsonObj);
    }

    /**
     * Returns the subclass that reads the change of jobLog's type, over the same JSON.
     */
    public static JobLog newInstance(JobLog jobLog) {
        JSONObject json = jobLog.jsonObj;
        switch (jobLog.Type()) {
            case _addCustomer_:
            case _changeCustomer_:
            case _changeAssignee_:
            case _addAssignee_:
            case _removeAssignee_:
                return new JobLogIdentityHuman(json);
            case _addVehicle_:
            case _changeVehicle_:
                return new JobLogIdentityVehicle(json);
            case _changePriority_:
                return new JobLogPriority(json);
            case _changeProgress_:
                return new JobLogProgress(json);
            case _addComment_:
                return new JobLogComment(json);
            case _addFile_:
                return new JobLogFile(json);
            case _addStartTime_:
            case _changeStartTime_:
            case _addEndTime_:
            case _changeEndTime_:
            case _addDueDate_:
            case _changeDueDate_:
            case _addStartTimeEstimate_:
            case _changeStartTimeEstimate_:
            case _addEndTimeEstimate_:
            case _changeEndTimeEstimate_:
                return new JobLogTime(json);
            case _addTaskValue_:
            case _changeTaskValue_:
                return new JobLogTask(json);
            default:
                return new JobLog(json);
        }
    }

    public int Id() { return jsonObj.optInt("id"); }

    /**
     * The job the entry belongs to, or null when the entry carries none.
     */
    public Job Job() {
        JSONObject job = jsonObj.optJSONObject("job");
        return job == null ? null : new Job(job);
    }

    public long SignedInIdentityId() {
        JSONObject identity = jsonObj.optJSONObject("signedInIdentity");
        return identity == null ? 0 : identity.optLong("id", 0);
    }

    public List<String> SignedInIdentityPrivateKeys() {
        return Strings(jsonObj.optJSONObject("signedInIdentity"), "privateKeys");
    }

    public long Time() { return getTimeStamp("createdAt", "createdAtTimeZone"); }

    public TimeZone TimeZone() { return GetTimeZoneIfExist("createdAtTimeZone"); }

    /**
     * Missing or unrecognised ids read as _unknown_.
     */
    public Type Type() {
        String id = optString(jsonObj, "jobLogTypeId", "");
        try {
            return Type.valueOf("_" + id + "_");
        } catch (IllegalArgumentException ex) {
            return Type._unknown_;
        }
    }

    /**
     * The value before the change; an empty object when absent.
     */
    protected JSONObject Before() {
        JSONObject o = jsonObj.optJSONObject("before");
        return o == null ? new JSONObject() : o;
    }

    protected JSONObject After() {
        JSONObject o = jsonObj.optJSONObject("after");
        return o == null ? new JSONObject() : o;
    }

    /**
     * The strings of array key in o; empty when o or the array is absent.
     */
    protected static List<String> Strings(JSONObject o, String key) {
        ArrayList<String> ret = new ArrayList<>();
        JSONArray array = o == null ? null : o.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    ret.add(array.getString(i));
                } catch (JSONException ex) {
                    Diag.w(TAG, "Bad entry in " + key, ex);
                }
            }
        }
        return ret;
    }
}
