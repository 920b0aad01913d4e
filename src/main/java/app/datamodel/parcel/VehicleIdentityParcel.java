/*
 * Wraps a BWVehicleIdentity so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWVehicleIdentity;

public class VehicleIdentityParcel extends ParcelWrapper<BWVehicleIdentity> implements Parcelable {

    public VehicleIdentityParcel(BWVehicleIdentity value) {
        super(value);
    }

    public static Creator CREATOR = new ParcelCreator(BWVehicleIdentity.class, new ParcelCreator.WrapperFactory<BWVehicleIdentity>() {
        @Override
        public ParcelWrapper<BWVehicleIdentity> wrap(BWVehicleIdentity value) {
            return new VehicleIdentityParcel(value);
        }
    });
}
