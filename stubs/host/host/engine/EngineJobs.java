/*
 * Host stand-in, not the product's code: the jobs side of the fleet server behind the native
 * engine stand-in (see EngineStore). Jobs are made from the seed's templates and kept with their
 * dates, progress, tasks, vehicle, links, files and comments; every change is written to the job
 * log that the feed reads. Vehicle identities registered by VIN and comments on persons live here
 * too. Methods return null on success or the reason of a failure.
 */
package host.engine;

import static host.engine.EngineStore.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class EngineJobs {
    private EngineJobs() {}

    static JSONObject template(int id) {
        for (JSONObject t : seedList("jobTemplates")) {
            if (t.optInt("id") == id) {
                return t;
            }
        }
        return null;
    }

    static List<JSONObject> templates(List<Integer> orgIds) {
        synchronized (EngineStore.class) {
            List<JSONObject> ret = new ArrayList<>();
            for (JSONObject t : seedList("jobTemplates")) {
                int org = t.optInt("orgId");
                if (myOrgs().contains(org) && (orgIds == null || orgIds.isEmpty() || orgIds.contains(org))) {
                    ret.add(obj("id", t.optInt("id"), "title", t.optString("title"),
                            "isSchedulable", t.optBoolean("isSchedulable"),
                            "timeEstimateMinutes", t.optInt("timeEstimateMinutes"), "orgId", org));
                }
            }
            return ret;
        }
    }

    /** A new job from the template, assigned to assigneeId; null when the template is not the user's. */
    static Integer create(int assigneeId, int templateId, long dueDate) {
        synchronized (EngineStore.class) {
            JSONObject t = template(templateId);
            if (t == null || !myOrgs().contains(t.optInt("orgId"))) {
                return null;
            }
            long now = System.currentTimeMillis();
            int id = newId();
            int assignee = assigneeId > 0 ? assigneeId : me.identity.optInt("id");
            JSONObject job = obj("id", id, "title", t.optString("title"), "shortTitle", t.optString("shortTitle"),
                    "description", t.optString("description"), "jobTypeId", t.optString("jobTypeId", "job"),
                    "jobPriorityId", t.optString("jobPriorityId", "Low"), "jobProgressId", "Backlog",
                    "jobTemplateId", templateId, "org", orgRef(t.optInt("orgId")), "createdAt", now,
                    "jobFontColor", t.optString("jobFontColor"), "jobBackgroundColor", t.optString("jobBackgroundColor"),
                    "updatedAt", now, "creatorIdentity", identityRef(me.identity.optInt("id")),
                    "jobAssignees", new JSONArray().put(obj("identity", identityRef(assignee))),
                    "isSchedulable", t.optBoolean("isSchedulable"), "isVehicleRequired", t.optBoolean("isVehicleRequired"),
                    "hasEntity", t.optBoolean("isVehicleRequired"),
                    "timeEstimateMinutes", t.optInt("timeEstimateMinutes"),
                    "hasTimeEstimate", t.optInt("timeEstimateMinutes") > 0, "jobLinks", new JSONArray(),
                    "files", new JSONArray(), "tags", new JSONArray(), "addresses", new JSONArray());
            if (t.has("dispatcherId")) {
                put(job, "dispatcherIdentity", identityRef(t.optInt("dispatcherId")));
            }
            if (dueDate > 0) {
                put(job, "dueDate", dueDate);
            }
            JSONArray tasks = new JSONArray();
            JSONArray tt = t.optJSONArray("tasks");
            for (int i = 0; tt != null && i < tt.length(); i++) {
                JSONObject task = copy(tt.optJSONObject(i));
                put(task, "jobTemplateTaskId", task.optInt("id", i + 1));
                put(task, "id", newId());
                if (task.has("defaultValue")) {
                    put(task, "currentValue", task.opt("defaultValue"));
                }
                tasks.put(task);
            }
            put(job, "tasks", tasks);
            jobs.put(id, job);
            log(job, "create", null, obj("jobProgressId", "Backlog"));
            return id;
        }
    }

    static boolean mine(JSONObject job) {
        return job != null && myOrgs().contains(job.optJSONObject("org").optInt("id"));
    }

    static JSONObject job(int id) {
        JSONObject job = jobs.get(id);
        return mine(job) ? job : null;
    }

    static JSONObject summary(JSONObject job) {
        return obj("id", job.optInt("id"), "title", job.optString("title"), "shortTitle", job.optString("shortTitle"),
                "jobTypeId", job.optString("jobTypeId"), "jobProgressId", job.optString("jobProgressId"),
                "jobPriorityId", job.optString("jobPriorityId"), "org", job.optJSONObject("org"),
                "jobAssignees", job.optJSONArray("jobAssignees"), "jobFontColor", job.optString("jobFontColor"),
                "jobBackgroundColor", job.optString("jobBackgroundColor"));
    }

    static void log(JSONObject job, String type, JSONObject before, JSONObject after) {
        long now = System.currentTimeMillis();
        put(job, "updatedAt", now);
        JSONObject entry = obj("id", newId(), "jobLogTypeId", type, "createdAt", now, "job", summary(job),
                "signedInIdentity", identityRef(me.identity.optInt("id")));
        if (before != null) {
            put(entry, "before", before);
        }
        if (after != null) {
            put(entry, "after", after);
        }
        jobLogs.add(entry);
    }

    static List<JSONObject> jobs(List<Long> ids, List<String> progress, List<String> priority) {
        synchronized (EngineStore.class) {
            List<JSONObject> ret = new ArrayList<>();
            for (JSONObject j : jobs.values()) {
                if (mine(j) && (ids == null || ids.isEmpty() || ids.contains((long) j.optInt("id")))
                        && matches(progress, j.optString("jobProgressId"))
                        && matches(priority, j.optString("jobPriorityId"))) {
                    ret.add(j);
                }
            }
            Collections.reverse(ret);
            return ret;
        }
    }

    static List<JSONObject> logs(List<Integer> orgIds, List<Integer> groupIds) {
        synchronized (EngineStore.class) {
            List<Integer> orgs = new ArrayList<>(myOrgs());
            if (orgIds != null && !orgIds.isEmpty()) {
                orgs.retainAll(orgIds);
            }
            if (groupIds != null && !groupIds.isEmpty()) {
                List<Integer> ofGroups = new ArrayList<>();
                for (int g : groupIds) {
                    JSONObject group = group(g);
                    if (group != null) {
                        ofGroups.add(group.optInt("orgId"));
                    }
                }
                orgs.retainAll(ofGroups);
            }
            List<JSONObject> ret = new ArrayList<>();
            for (JSONObject l : jobLogs) {
                if (orgs.contains(l.optJSONObject("job").optJSONObject("org").optInt("id"))) {
                    ret.add(l);
                }
            }
            Collections.reverse(ret);
            return ret;
        }
    }

    static String delete(int id) {
        synchronized (EngineStore.class) {
            if (job(id) == null) {
                return "No job " + id;
            }
            jobs.remove(id);
            for (JSONObject j : jobs.values()) {
                JSONArray links = arr(j, "jobLinks");
                for (int i = links.length() - 1; i >= 0; i--) {
                    JSONObject l = links.optJSONObject(i);
                    if (l.optJSONObject("subjectJob").optInt("id") == id || l.optJSONObject("objectJob").optInt("id") == id) {
                        links.remove(i);
                    }
                }
            }
            return null;
        }
    }

    /** Sets a date field; the log says add or change as the field was empty or not. */
    static String setTime(int id, String key, String logName, long value) {
        synchronized (EngineStore.class) {
            JSONObject job = job(id);
            if (job == null) {
                return "No job " + id;
            }
            long before = job.optLong(key, 0);
            put(job, key, value);
            String upper = Character.toUpperCase(logName.charAt(0)) + logName.substring(1);
            log(job, (before > 0 ? "change" : "add") + upper, obj("time", before), obj("time", value));
            return null;
        }
    }

    static String setProgress(int id, String progress) {
        synchronized (EngineStore.class) {
            JSONObject job = job(id);
            if (job == null) {
                return "No job " + id;
            }
            JSONObject before = obj("jobProgressId", job.optString("jobProgressId"));
            put(job, "jobProgressId", progress);
            log(job, "changeProgress", before, obj("jobProgressId", progress));
            return null;
        }
    }

    static String setViewed(int id, boolean viewed) {
        synchronized (EngineStore.class) {
            JSONObject job = job(id);
            if (job == null) {
                return "No job " + id;
            }
            if (viewed && !job.optBoolean("isViewed")) {
                log(job, "view", null, null);
            }
            put(job, "isViewed", viewed);
            return null;
        }
    }

    /** Sets the value of the task with this title. */
    static String setTask(int id, String title, Object value) {
        synchronized (EngineStore.class) {
            JSONObject job = job(id);
            if (job == null) {
                return "No job " + id;
            }
            JSONArray tasks = arr(job, "tasks");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.optJSONObject(i);
                if (task.optString("title").equals(title)) {
                    JSONObject before = copy(task);
                    put(task, "currentValue", value);
                    log(job, before.has("currentValue") ? "changeTaskValue" : "addTaskValue", before, copy(task));
                    return null;
                }
            }
            return "Job " + id + " has no task " + title;
        }
    }

    static String setVehicle(int id, int vehicleId) {
        synchronized (EngineStore.class) {
            JSONObject job = job(id);
            JSONObject vehicle = identities.get(vehicleId);
            if (job == null || vehicle == null || !"IdentityVehicle".equals(vehicle.optString("__typename"))) {
                return "No job " + id + " or vehicle " + vehicleId;
            }
            JSONObject before = job.optJSONObject("entityIdentity");
            put(job, "entityIdentity", copy(vehicle));
            put(job, "hasEntity", true);
            log(job, before == null ? "addVehicle" : "changeVehicle",
                    before == null ? null : obj("id", before.optInt("id"), "label", before.optString("label")),
                    obj("id", vehicleId, "label", vehicle.optString("label")));
            return null;
        }
    }

    static String link(int subjectId, int objectId, String type, int order) {
        synchronized (EngineStore.class) {
            JSONObject subject = job(subjectId), object = job(objectId);
            if (subject == null || object == null) {
                return "No job " + subjectId + " or " + objectId;
            }
            JSONObject link = obj("jobLinkTypeId", type, "order", order, "subjectJob", summary(subject),
                    "objectJob", summary(object));
            arr(subject, "jobLinks").put(link);
            if (subject != object) {
                arr(object, "jobLinks").put(copy(link));
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- comments

    static String comment(Integer jobId, Integer identityId, int orgId, String body) {
        synchronized (EngineStore.class) {
            JSONObject job = jobId == null ? null : job(jobId);
            if (jobId != null ? job == null : !identities.containsKey(identityId)) {
                return "Nothing to comment on: " + (jobId != null ? jobId : identityId);
            }
            long now = System.currentTimeMillis();
            JSONObject c = obj("id", newId(), "body", body, "time", now, "timeZone", EngineTrips.tz(now),
                    "creatorIdentityId", me.identity.optInt("id"), "creatorIdentity", identityRef(me.identity.optInt("id")),
                    "isResolved", false);
            if (jobId != null) {
                put(c, "jobId", jobId);
                log(job, "addComment", null, obj("body", body));
            } else {
                put(c, "subjectIdentityId", identityId);
                put(c, "subjectIdentity", identityRef(identityId));
                put(c, "orgId", orgId);
            }
            comments.add(c);
            return null;
        }
    }

    /** Comments in the order they were made; null when the job is not the user's. */
    static List<JSONObject> comments(Integer jobId, Integer identityId, int orgId) {
        synchronized (EngineStore.class) {
            if (jobId != null && job(jobId) == null) {
                return null;
            }
            List<JSONObject> ret = new ArrayList<>();
            for (JSONObject c : comments) {
                if (jobId != null ? c.optInt("jobId", -1) == jobId
                        : c.optInt("subjectIdentityId", -1) == identityId && (orgId <= 0 || c.optInt("orgId") == orgId)) {
                    ret.add(c);
                }
            }
            return ret;
        }
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file on a job (jobId) or an identity; null when it cannot be stored. */
    static JSONObject addFile(String path, String contentType, String title, Integer jobId, Integer identityId) {
        synchronized (EngineStore.class) {
            JSONObject owner = jobId != null ? job(jobId) : identities.get(identityId);
            if (owner == null || path == null || !new File(path).isFile()) {
                return null;
            }
            JSONObject file = obj("id", newId(), "title", title, "contentType", contentType,
                    "url", new File(path).toURI().toString());
            arr(owner, "files").put(obj("file", file));
            if (jobId != null) {
                log(owner, "addFile", null, obj("title", title));
            }
            return file;
        }
    }

    static String deleteFile(int fileId, Integer jobId, Integer identityId) {
        synchronized (EngineStore.class) {
            JSONObject owner = jobId != null ? job(jobId) : identities.get(identityId);
            JSONArray files = owner == null ? new JSONArray() : arr(owner, "files");
            for (int i = 0; i < files.length(); i++) {
                if (files.optJSONObject(i).optJSONObject("file").optInt("id") == fileId) {
                    files.remove(i);
                    return null;
                }
            }
            return "No file " + fileId;
        }
    }

    // ---------------------------------------------------------------- vehicle identities

    static JSONObject registerVehicle(String externalId, int orgId, String vin, String label) {
        synchronized (EngineStore.class) {
            if (!myOrgs().contains(orgId) || vin == null || vin.trim().isEmpty()) {
                return null;
            }
            for (JSONObject v : identities.values()) {
                if ("IdentityVehicle".equals(v.optString("__typename")) && v.optString("VIN").equalsIgnoreCase(vin.trim())
                        && v.optJSONObject("org").optInt("id") == orgId) {
                    return v;
                }
            }
            JSONObject v = obj("id", newId(), "__typename", "IdentityVehicle", "externalId", externalId,
                    "VIN", vin.trim().toUpperCase(Locale.US), "label", label, "org", orgRef(orgId),
                    "createdAt", System.currentTimeMillis(), "files", new JSONArray());
            identities.put(v.optInt("id"), v);
            return v;
        }
    }

    static List<JSONObject> searchVehicles(String query, List<Integer> orgIds) {
        synchronized (EngineStore.class) {
            String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
            List<JSONObject> ret = new ArrayList<>();
            for (JSONObject v : identities.values()) {
                if (!"IdentityVehicle".equals(v.optString("__typename"))) {
                    continue;
                }
                int org = v.optJSONObject("org").optInt("id");
                String text = (v.optString("externalId") + "\n" + v.optString("VIN") + "\n" + v.optString("label"))
                        .toLowerCase(Locale.US);
                if (myOrgs().contains(org) && (orgIds == null || orgIds.isEmpty() || orgIds.contains(org))
                        && text.contains(q)) {
                    ret.add(v);
                }
            }
            return ret;
        }
    }
}
