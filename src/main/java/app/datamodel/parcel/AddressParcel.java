/*
 * Wraps a BWAddress so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWAddress;

public class AddressParcel extends ParcelWrapper<BWAddress> implements Parcelable {

    public AddressParcel(BWAddress value) {
        super(value);
    }

    public static Creator CREATOR = new ParcelCreator(BWAddress.class, new ParcelCreator.WrapperFactory<BWAddress>() {
        @Override
        public ParcelWrapper<BWAddress> wrap(BWAddress value) {
            return new AddressParcel(value);
        }
    });
}
