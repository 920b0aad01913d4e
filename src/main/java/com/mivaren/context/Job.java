/*
 * Wraps one job record held as a JSON object and exposes its fields through typed read accessors,
 * each of which reads the inherited jsonObj afresh on every call rather than caching anything.
 * Scalar fields fall back to the default passed at the call (empty string, false or 0) when
 * absent. String codes for priority, progress and job type are translated to enums, and static
 * helpers map priority and progress back to their codes. Nested arrays are rebuilt as new lists of
 * wrapper objects on each call, and timestamps and zones go through inherited helpers that take
 * paired value and zone keys.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Job extends CkBase {

    /**
     * Enum constants are lower-case while the stored codes are capitalised; the static Priority
     * and PriorityId helpers convert between the two forms.
     */
    public enum Priority {
        low,
        medium,
        high,
    }

    /**
     * The progressing constant corresponds to the stored code "InProgress", not "Progressing".
     */
    public enum Progress {
        backlog,
        ready,
        progressing,
        done,
    }

    /**
     * Several constants differ from their stored codes, for example checklist is "checkList" and
     * infoRequest is "informationRequest"; Type() does the translation.
     */
    public enum Type {
        job,
        checklist,
        tasklist,
        infoRequest,
        activity,
        survey,
        notification,
        link,
        file,
    }

    private static final String TAG = "Job";

    public Job(JSONObject jsonObj) {
        super(jsonObj);
    }

    public Job(String data) { super(data); }

    private String JobPriorityId() { return optString(jsonObj, "jobPriorityId", ""); }

    private String JobProgressId() { return optString(jsonObj, "jobProgressId", ""); }

    /**
     * Matching is case-sensitive and any unrecognised code falls to low, so "high" or an empty
     * string both yield Priority.low.
     */
    public static Priority Priority(String priorityId) {
        switch (priorityId) {
            case "High":
                return Priority.high;
            case "Medium":
                return Priority.medium;
            case "Low":
            default:
                return Priority.low;
        }
    }

    /**
     * An absent jobPriorityId reads as "", which the mapper turns into Priority.low.
     */
    public Priority Priority() {
        return Priority(JobPriorityId());
    }

    /**
     * The inverse of Priority(String): for each of the three constants, Priority(PriorityId(p))
     * returns p again.
     */
    public static String PriorityId(Priority status) {
        switch (status) {
            case high:
                return "High";
            case medium:
                return "Medium";
            case low:
            default:
                return "Low";
        }
    }

    /**
     * Codes other than the four listed, including "", map to backlog.
     */
    public static Progress Progress(String progressId) {
        switch (progressId) {
            case "Done":
                return Progress.done;
            case "InProgress":
                return Progress.progressing;
            case "Ready":
                return Progress.ready;
            case "Backlog":
            default:
                return Progress.backlog;
        }
    }

    public Progress Progress() {
        return Progress(JobProgressId());
    }

    /**
     * Round-trips with Progress(String) for every constant; for example progressing becomes
     * "InProgress", which maps back to progressing.
     */
    public static String ProgressId(Progress status) {
        switch (status) {
            case done:
                return "Done";
            case progressing:
                return "InProgress";
            case ready:
                return "Ready";
            case backlog:
            default:
                return "Backlog";
        }
    }

    /**
     * Each array element is expected to wrap its payload under an "address" key. If "addresses" is
     * missing, an empty list is returned. If a later element lacks the key, the loop stops there
     * and the addresses already collected are still returned.
     */
    public ArrayList<Address> Addresses() {
        ArrayList<Address> addresses = new ArrayList<>();

        try {
            JSONArray array = jsonObj.getJSONArray("addresses");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                addresses.add(new Address(array.getJSONObject(i).getJSONObject("address")));
            }
        } catch (JSONException ex) { }

        return addresses;
    }

    /**
     * Same pattern as Addresses: each element of "jobAssignees" holds its person under "identity",
     * and parsing stops at the first malformed element.
     */
    public ArrayList<IdentityHuman> Assignees() {
        ArrayList<IdentityHuman> assignees = new ArrayList<>();

        try {
            JSONArray array = jsonObj.getJSONArray("jobAssignees");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                assignees.add(new IdentityHuman(array.getJSONObject(i).getJSONObject("identity")));
            }
        } catch (JSONException ex) {}

        return assignees;
    }

    /**
     * Reads the "files" array and unwraps each element's "file" object.
     */
    public ArrayList<Attachment> Attachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();

        try {
            JSONArray array = jsonObj.getJSONArray("files");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                attachments.add(new Attachment(array.getJSONObject(i).getJSONObject("file")));
            }
        } catch (JSONException ex) {}

        return attachments;
    }

    public long CreatedDate() { return getTimeStamp("createdAt", "createdAtTimeZone"); }

    /**
     * Falls back to an instance built from "{}" instead of null, so callers can use the result
     * without a null check.
     */
    public IdentityHuman CreatorIdentity() {
        try {
            return new IdentityHuman(jsonObj.getJSONObject("creatorIdentity"));
        } catch (JSONException ex) {
            return new IdentityHuman("{}");
        }
    }

    public IdentityHuman CustomerIdentity() {
        try {
            return new IdentityHuman(jsonObj.getJSONObject("customerIdentity"));
        } catch (JSONException ex) {
            return new IdentityHuman("{}");
        }
    }

    public String Description() { return optString(jsonObj, "description", ""); }

    public IdentityHuman DispatcherIdentity() {
        try {
            return new IdentityHuman(jsonObj.getJSONObject("dispatcherIdentity"));
        } catch (JSONException ex) {
            return new IdentityHuman("{}");
        }
    }

    /**
     * Like the other date accessors, passes a value key and its matching zone key to the inherited
     * getTimeStamp.
     */
    public long DueDate() { return getTimeStamp("dueDate", "dueDateTimeZone"); }

    public TimeZone DueTimeZone() { return GetTimeZoneIfExist("dueDateTimeZone"); }

    public long EndDate() { return getTimeStamp("endTime", "endTimeZone"); }

    public long EndTimeEstimate() { return getTimeStamp("endTimeEstimate", "endTimeZoneEstimate"); }

    public TimeZone EndTimeZone() { return GetTimeZoneIfExist("endTimeZone"); }

    public TimeZone EndTimeZoneEstimate() { return GetTimeZoneIfExist("endTimeZoneEstimate"); }

    /**
     * Unlike the identity accessors above, this wraps the object as IdentityVehicle, again falling
     * back to an empty "{}" instance.
     */
    public IdentityVehicle EntityIdentity() {
        try {
            return new IdentityVehicle(jsonObj.getJSONObject("entityIdentity"));
        } catch (JSONException ex) {
            return new IdentityVehicle("{}");
        }
    }

    public boolean HasCustomer() { return jsonObj.optBoolean("hasCustomer", false); }

    public boolean HasEntity() { return jsonObj.optBoolean("hasEntity", false); }

    public boolean HasTimeEstimate() { return jsonObj.optBoolean("hasTimeEstimate", false); }

    /**
     * optInt yields 0 when "id" is absent or not numeric.
     */
    public int Id() { return jsonObj.optInt("id"); }

    public boolean IsLockedForAssigneeOnDone() { return jsonObj.optBoolean("isLockedForAssigneeOnDone", false); }

    public boolean IsOffsite() { return jsonObj.optBoolean("isOffsite", false); }

    public boolean IsReadableByCustomer() { return jsonObj.optBoolean("isReadableByCustomer", false); }

    public boolean IsSchedulable() { return jsonObj.optBoolean("isSchedulable", false); }

    public boolean IsVehicleRequired() { return jsonObj.optBoolean("isVehicleRequired", false); }

    public boolean IsWritableByCustomer() { return jsonObj.optBoolean("isWritableByCustomer", false); }

    public String JobBackgroundColor() { return optString(jsonObj, "jobBackgroundColor", ""); }

    public String JobFontColor() { return optString(jsonObj, "jobFontColor", ""); }

    /**
     * Elements are passed whole to the JobTask.newInstance factory rather than unwrapped from a
     * nested key.
     */
    public List<JobTask> JobTasks() {
        ArrayList<JobTask> tasks = new ArrayList<>();

        try {
            JSONArray array = jsonObj.getJSONArray("tasks");
            int size = array.length();
            
            for (int i = 0; i < size; i++) {
                tasks.add(JobTask.newInstance(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}

        return tasks;
    }

    /**
     * Returns null unless a trigger event exists and its Typename is telematicsEvent. In that case
     * the same "jobTriggerEvent" object is parsed a second time as a TelematicsEvent.
     */
    public TelematicsEvent JobTelematicsEvent() {
        TriggerEvent trigerEvent = JobTriggerEvent();
        if (trigerEvent != null && trigerEvent.Typename() == TriggerEvent.Typename.telematicsEvent) {
            try {
                return new TelematicsEvent(jsonObj.getJSONObject("jobTriggerEvent"));
            } catch (JSONException ex) {
                return null;
            }
        }

        return null;
    }

    public int JobTemplateId() { return jsonObj.optInt("jobTemplateId"); }

    /**
     * Returns null when the key is absent, unlike the identity accessors, which return an empty
     * instance.
     */
    public TriggerEvent JobTriggerEvent() {
        try {
            return new TriggerEvent(jsonObj.getJSONObject("jobTriggerEvent"));
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Link elements are wrapped directly, without a nested key.
     */
    public ArrayList<JobLink> Links() {
        ArrayList<JobLink> links = new ArrayList<>();
        try {
            JSONArray array = jsonObj.getJSONArray("jobLinks");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                links.add(new JobLink(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
        return links;
    }

    public int Order() { return jsonObj.optInt("order"); }

    /**
     * Any failure, such as a missing "org" object, yields 0; an "org" without "id" also gives 0
     * via optInt.
     */
    public int OrgId() {
        try {
            return jsonObj.getJSONObject("org").optInt("id");
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns "" when "org" is missing or has no name.
     */
    public String OrgName() {
        String name = "";
        try {
            name = optString(jsonObj.getJSONObject("org"), "name", "");
        } catch (Exception ex) {

        }
        return name;
    }

    /**
     * optDouble without a default returns NaN when "price" is absent, so test with Double.isNaN
     * rather than comparing to 0.
     */
    public double Price() { return jsonObj.optDouble("price"); }

    public String PriceCurrencyId() { return optString(jsonObj, "priceCurrencyId", ""); }

    public String ShortTitle() { return optString(jsonObj, "shortTitle", ""); }

    public long StartDate() { return getTimeStamp("startTime", "startTimeZone"); }

    public long StartTimeEstimate() { return getTimeStamp("startTimeEstimate", "startTimeZoneEstimate"); }

    public TimeZone StartTimeZone() { return GetTimeZoneIfExist("startTimeZone"); }

    public TimeZone StartTimeZoneEstimate() { return GetTimeZoneIfExist("startTimeZoneEstimate"); }

    public ArrayList<Tag> Tags() {
        ArrayList<Tag> tags = new ArrayList<>();
        try {
            JSONArray array = jsonObj.getJSONArray("tags");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                tags.add(new Tag(array.getJSONObject(i).getJSONObject("tag")));
            }
        } catch (JSONException ex) {}
        return tags;
    }

    public int TimeEstimateMinutes() { return jsonObj.optInt("timeEstimateMinutes"); }

    public String Title() { return optString(jsonObj, "title", ""); }

    /**
     * A missing jobTypeId defaults to "job" in jobTypeId(), and any unrecognised code also lands
     * on Type.job.
     */
    public Type Type() {
        switch (jobTypeId()) {
            case "activity":
                return Type.activity;
            case "checkList":
                return Type.checklist;
            case "file":
                return Type.file;
            case "informationRequest":
                return Type.infoRequest;
            case "link":
                return Type.link;
            case "notification":
                return Type.notification;
            case "survey":
                return Type.survey;
            case "taskList":
                return Type.tasklist;
            case "job":
            default:
                return Type.job;
        }
    }

    public long UpdatedDate() { return getTimeStamp("updatedAt", "updatedAtTimeZone"); }

    /**
     * Returns the raw stored code; Type() maps it to the enum.
     */
    public String jobTypeId() { return optString(jsonObj, "jobTypeId", "job"); }

    public String getUrl() { return optString(jsonObj, "url", ""); }
}
