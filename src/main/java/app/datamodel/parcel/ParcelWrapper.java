/*
 * Base of the Parcelable wrappers: it holds one value and writes it to a Parcel as a single JSON
 * string, turning time zones into strings with TimeZoneUtils.serialize; ParcelCreator reads that
 * string back.
 */
package app.datamodel.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.TimeZoneUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.TimeZone;

public abstract class ParcelWrapper<T> implements Parcelable {

    public T value;

    public ParcelWrapper(T value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Zero because only a string is written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Time zones are written as their id, the form TimeZoneDeserializer reads back.
        String json = new GsonBuilder().registerTypeHierarchyAdapter(TimeZone.class, (JsonSerializer<TimeZone>) (zone, type, context) -> new JsonPrimitive(TimeZoneUtils.serialize(zone))).create().toJson(value);
        dest.writeString(json);
    }
}
