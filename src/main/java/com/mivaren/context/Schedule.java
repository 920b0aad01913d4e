/*
 * Schedule holds an organization's weekly schedule as JSON: label, active flag, time zone and a
 * list of entries under scheduleEntries. Entries() parses that array into new ScheduleEntry
 * objects on every call, and Entries(list) replaces the whole array. Changes to a returned list
 * therefore persist only once the list is written back. equals compares label, active flag, time
 * zone and the entries as an unordered collection that allows duplicates.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends CkBase {

    private static final String TAG = "Schedule";

    public boolean Active() {
        return jsonObj.optBoolean("isActive", false);
    }
    /**
     * Returns a new list each call. If the key is missing or an element is not an object, it logs
     * a warning and returns the entries parsed so far.
     */
    public ArrayList<ScheduleEntry> Entries() {
        ArrayList<ScheduleEntry> entries = new ArrayList<>();
        try {
            JSONArray jsonEntries = jsonObj.getJSONArray("scheduleEntries");
            int numEntries = jsonEntries.length();
            for (int i = 0; i < numEntries; ++i) {
                JSONObject jsonEntry = jsonEntries.getJSONObject(i);
                ScheduleEntry entry = new ScheduleEntry(jsonEntry);
                entries.add(entry);
            }
        } catch (JSONException e) {
            Diag.w(TAG, "Exception getting schedule entries", e);
        }
        return entries;
    }
    public String Label() {
        return jsonObj.optString("label", "");
    }
    public int OrgId() {
        return jsonObj.optInt("orgId", 0);
    }
    public TimeZone TimeZone() {
        return GetTimezone("timeZone");
    }

    /**
     * OrgId, id and the creation time are not compared, so schedules for different organizations
     * can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Schedule schedule = (Schedule) o;
        return Label().equals(schedule.Label()) &&
                Active() == schedule.Active() &&
                TimeZone() == schedule.TimeZone() &&
                EntriesEqual(schedule.Entries());
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append(" Schedule{ ");
        out.append('\n');
        out.append(" OrgId: "); out.append(OrgId());
        out.append('\n');
        out.append(" Label: "); out.append(Label());
        out.append('\n');
        out.append(" Active: "); out.append(Active());
        out.append('\n');
        out.append(" TimeZone "); out.append(TimeZone().toString());
        out.append('\n');
        out.append(" Entries [");            // entries
        out.append('\n');
        for (ScheduleEntry scheduleEntry : Entries()) {
            out.append("         ");
            out.append(scheduleEntry.toString());
            out.append('\n');
        }
        out.append(" ]");
        out.append('\n');
        out.append("}");                     // Schedule

        out.toString();
        return out.toString();
    }

    /**
     * Serializes each entry through ToJson at the moment of the call and overwrites any existing
     * array. An empty list stores an empty array.
     */
    public void Entries(ArrayList<ScheduleEntry> entries) {
        JSONArray jsonEntries = new JSONArray();
        for (ScheduleEntry entry : entries) {
            JSONObject jsonEntry = entry.ToJson();
            jsonEntries.put(jsonEntry);
        }
        try {
            jsonObj.put("scheduleEntries", jsonEntries);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception setting schedule entries", e);
        }
    }

    private Schedule(String jsonStr) {
        super(jsonStr);
    }

    /**
     * Stamps the current time and a fresh random UUID, so two schedules built from the same
     * arguments differ in id but still compare equal. No scheduleEntries key is written here, so
     * Entries() logs and returns an empty list until the setter is called.
     */
    public Schedule(int orgId, String label, boolean active, TimeZone timezone) {
        super();
        try {
            jsonObj.put("orgId", orgId);
            jsonObj.put("label", label);
            jsonObj.put("isActive", active);
            jsonObj.put("time", System.currentTimeMillis());
            SetTimezone("timeZone", timezone);
            SetUuid("id", UUID.randomUUID());
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    /**
     * Matches the two lists as multisets. Each of our entries consumes the first equal entry left
     * in a copy of the other list, so [A,B] equals [B,A]. In contrast, [A,A,B] against [A,B,B]
     * fails when the second A finds only B's left.
     */
    private boolean EntriesEqual(ArrayList<ScheduleEntry> schedEntries) {
        boolean equal = true;
        ArrayList<ScheduleEntry> ourEntries = Entries();
        if (schedEntries.size() != ourEntries.size()) {
            return false;
        }
        // The matched entries are removed from this copy, which keeps the caller's list intact.
        ArrayList<ScheduleEntry> otherTemp = (ArrayList<ScheduleEntry>)schedEntries.clone();
        Iterator<ScheduleEntry> ourItor = ourEntries.iterator();
        while (ourItor.hasNext()) {
            ScheduleEntry params = ourItor.next();
            boolean found = false;
            Iterator<ScheduleEntry> itor = otherTemp.iterator();
            while (itor.hasNext()) {
                ScheduleEntry temp = itor.next();
                if (params.equals(temp)) {
                    found = true;
                    itor.remove();
                    break;
                }
            }
            if (found) {
                ourItor.remove();
            } else {
                equal = false;
                break;
            }
        }
        if (otherTemp.size() != 0 || ourEntries.size() != 0) {
            equal = false;
        }
        return equal;
    }
}
