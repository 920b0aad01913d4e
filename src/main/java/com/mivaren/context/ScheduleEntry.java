/*
 * ScheduleEntry is one weekly time slot: a day code, start and end times stored as strings, and an
 * active flag. DayOfWeek maps the seven short codes SU, M, TU, W, TH, F and SA to enum values and
 * back. Any unrecognised code falls back to SUNDAY, both when reading JSON and when converting a
 * string in FromString. Start and End build new Time objects from the stored strings on each call.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEntry extends CkBase {

    private static final String TAG = "ScheduleEntry";

    public boolean Active() {
        return jsonObj.optBoolean("isActive", false);
    }
    /**
     * A missing or unrecognised code such as "MO" or "" reads as SUNDAY. Such an entry cannot be
     * told apart from a real Sunday one.
     */
    public DayOfWeek DayOfWeekId() {
        String day = jsonObj.optString("dayOfWeekId", "");
        switch (day) {
            case "SU":
                return DayOfWeek.SUNDAY;
            case "M":
                return DayOfWeek.MONDAY;
            case "TU":
                return DayOfWeek.TUESDAY;
            case "W":
                return DayOfWeek.WEDNESDAY;
            case "TH":
                return DayOfWeek.THURSDAY;
            case "F":
                return DayOfWeek.FRIDAY;
            case "SA":
                return DayOfWeek.SATURDAY;
            default:
                return DayOfWeek.SUNDAY;
        }
    }
    /**
     * A missing end reads as "00:00", the same default as Start.
     */
    public Time End() {
        return new Time(jsonObj.optString("end", "00:00"));
    }
    public Time Start() {
        return new Time(jsonObj.optString("start", "00:00"));
    }

    /**
     * Compares the decoded day, so stored codes "X" and "SU" count as equal. The times are
     * compared through Time's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScheduleEntry that = (ScheduleEntry) o;
        return  DayOfWeekId() == that.DayOfWeekId() &&
                Start().equals(that.Start()) &&
                End().equals(that.End()) &&
                Active() == that.Active();
    }

    /**
     * The active flag is left out of this text, though equals compares it.
     */
    @Override
    public String toString() {
        return "ScheduleEntry{" +
                " \n DayOfWeek: " + DayOfWeekId().toString() +
                "\n Start: " + Start().toString() +
                "\n End:   " + End().toString() +
                "\n}";
    }

    /**
     * The constructor writes toString's short code into JSON. toString and FromString therefore
     * round-trip each of the seven values.
     */
    public enum DayOfWeek {
        SUNDAY("SU"),
        MONDAY("M"),
        TUESDAY("TU"),
        WEDNESDAY("W"),
        THURSDAY("TH"),
        FRIDAY("F"),
        SATURDAY("SA");

        private final String text;
        DayOfWeek(String text) { this.text = text; }

        /**
         * Matching is exact and case-sensitive. "su" or any other text returns SUNDAY, and a null
         * text throws NullPointerException from text.equals.
         */
        public static DayOfWeek FromString(String text) {
            if (text.equals("SU")) { return SUNDAY; }
            if (text.equals("M")) { return MONDAY; }
            if (text.equals("TU")) { return TUESDAY; }
            if (text.equals("W")) { return WEDNESDAY; }
            if (text.equals("TH")) { return THURSDAY; }
            if (text.equals("F")) { return FRIDAY; }
            if (text.equals("SA")) { return SATURDAY; }
            return SUNDAY;
        }
        public String toString() {
            return text;
        }
    }

    private ScheduleEntry(String jsonStr) {
        super(jsonStr);
    }
    /**
     * Wraps an existing JSON object as it stands, with no check of its keys or day code.
     */
    public ScheduleEntry(JSONObject jObj) {
        super(jObj);
    }
    public ScheduleEntry(DayOfWeek dayOfWeekId, Time start, Time end, boolean active) {
        super();
        try {
            jsonObj.put("dayOfWeekId", dayOfWeekId.toString());
            jsonObj.put("start", start.toString());
            jsonObj.put("end", end.toString());
            jsonObj.put("isActive", active);
        } catch (JSONException e) {
            Diag.w(TAG, "Failed to create ScheduleEntry", e);
        }
    }
    /**
     * Converts the code with FromString before storing, so an unknown code is saved as "SU".
     */
    public ScheduleEntry(String dayOfWeekId, Time start, Time end, boolean active) {
        this(DayOfWeek.FromString(dayOfWeekId), start, end, active);
    }
}
