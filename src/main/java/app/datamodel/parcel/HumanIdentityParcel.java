/*
 * Wraps a BWHumanIdentity so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWHumanIdentity;

public class HumanIdentityParcel extends ParcelWrapper<BWHumanIdentity> implements Parcelable {

    public HumanIdentityParcel(BWHumanIdentity value) {
        super(value);
    }

    public static Creator CREATOR = new ParcelCreator(BWHumanIdentity.class, new ParcelCreator.WrapperFactory<BWHumanIdentity>() {
        @Override
        public ParcelWrapper<BWHumanIdentity> wrap(BWHumanIdentity value) {
            return new HumanIdentityParcel(value);
        }
    });
}
