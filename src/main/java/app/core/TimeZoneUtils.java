package app.core;

import java.util.TimeZone;

/**
 * Stores a time zone as its id, the form Dialogs.getTimeZone reads back.
 */
public class TimeZoneUtils {

    public static String serialize(TimeZone timeZone) {
        return timeZone == null ? null : timeZone.getID();
    }
}
