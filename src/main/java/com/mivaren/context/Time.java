/*
 * Holds a clock time as an hour and a minute. Two times are equal when both fields match, and a
 * time prints as zero-padded "HH:MM". The string constructor parses that form back and falls back
 * to 00:00 when the length is wrong or there is no colon.
 */
package com.mivaren.context;

import app.log.DiagLog;

import java.util.Locale;

public class Time {
    private static final String TAG = "Time";
    private int hour = 0;
    private int minute = 0;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int Hour() { return hour; }

    public int Minute() { return minute; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Time time = (Time) o;
        return this.hour != time.hour || this.minute != time.minute ? false : true;
    }

    @Override
    public int hashCode() {
        // Combines both fields so that equal times hash equally; for example, 09:30 gives 9*31+30
        // = 309.
        return (this.hour * 31) + this.minute;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%1$02d:%2$02d", Integer.valueOf(this.hour), Integer.valueOf(this.minute));
    }

    /**
     * Accepts "H:MM" or "HH:MM" (length 4 or 5), split on ":". "1:2:3" has length 5 but three
     * parts, so it stays 00:00. A non-digit part makes Integer.parseInt throw
     * NumberFormatException. Values are not range-checked.
     */
    public Time(String str) {
        this.hour = 0;
        this.minute = 0;
        if (str.length() != 4 && str.length() != 5) {
            Diag.w(TAG, DiagLog.startWith("Unexpected length of ").append(str.length()).append(" defaulting to 00:00").toString());
        } else {
            String[] parts = str.split(":");
            if (parts.length != 2) {
                Diag.w(TAG, "Failed to split defaulting to 00:00");
            } else {
                this.hour = Integer.parseInt(parts[0]);
                this.minute = Integer.parseInt(parts[1]);
            }
        }
    }
}
