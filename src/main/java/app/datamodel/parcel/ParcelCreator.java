/*
 * Rebuilds a ParcelWrapper from a Parcel. It reads the single JSON string that
 * ParcelWrapper.writeToParcel wrote, parses it into valueClass with Gson (reading time zones
 * through TimeZoneDeserializer), and lets the factory choose the concrete wrapper subclass.
 */
package app.datamodel.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.TimeZone;

public class ParcelCreator<T> implements Parcelable.Creator {

    public interface WrapperFactory<T> {
        ParcelWrapper<T> wrap (T value);
    }

    public Class<T> valueClass;
    public WrapperFactory<T> wrapperFactory;

    public ParcelCreator(Class<T> c, WrapperFactory<T> wrapperFactory) {
        valueClass = c;
        this.wrapperFactory = wrapperFactory;
    }

    @Override
    public Object createFromParcel(Parcel source) {

        Gson gson = new GsonBuilder().registerTypeAdapter(TimeZone.class, new TimeZoneDeserializer()).create();
        // Gson returns null for a null string, so a missing string gives a wrapper holding null.
        T value = gson.fromJson(source.readString(), valueClass);
        return wrapperFactory.wrap(value);
    }

    @Override
    public Object[] newArray(int size) {
        // Arrays are typed as the base ParcelWrapper, not as the concrete subclass.
        return new ParcelWrapper[size];
    }
}
