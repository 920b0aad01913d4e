/*
 * Wraps a BWPhone so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWPhone;

public class PhoneParcel extends ParcelWrapper<BWPhone> implements Parcelable {

    public PhoneParcel(BWPhone value) {
        super(value);
    }

    public static Creator CREATOR = new ParcelCreator(BWPhone.class, new ParcelCreator.WrapperFactory<BWPhone>() {
        @Override
        public ParcelWrapper<BWPhone> wrap(BWPhone value) {
            return new PhoneParcel(value);
        }
    });
}
