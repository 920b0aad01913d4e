package app.datamodel.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Parcels the wrapped value as a single JSON string made by Gson. ParcelCreator reads that string
 * back.
 */
public abstract class ParcelWrapper<T> implements Parcelable {

    public T value;

    public ParcelWrapper(T value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String json = new Gson().toJson(value);
        dest.writeString(json);
    }
}
