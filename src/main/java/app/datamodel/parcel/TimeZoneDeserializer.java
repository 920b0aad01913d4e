/*
 * Turns a JSON string into a TimeZone through Dialogs.getTimeZone. Any exception while reading or
 * resolving it falls back to the device's default zone, so a bad zone does not fail the whole
 * parse.
 */
package app.datamodel.parcel;

import app.core.Dialogs;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.TimeZone;

public class TimeZoneDeserializer implements JsonDeserializer<TimeZone> {

    @Override
    public TimeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        final TimeZone tz;
        try {
            tz = Dialogs.getTimeZone(json.getAsString());
            return tz;
        }
        catch (Exception e) {
            return TimeZone.getDefault();
        }
    }
}
