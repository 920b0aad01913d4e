/*
 * Wraps a BWOrganization so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWOrganization;

public class OrganizationParcel extends ParcelWrapper<BWOrganization> implements Parcelable {

    public OrganizationParcel(BWOrganization personIdentity) {
        super(personIdentity);
    }

    public static Creator CREATOR = new ParcelCreator(BWOrganization.class, new ParcelCreator.WrapperFactory<BWOrganization>() {
        @Override
        public ParcelWrapper<BWOrganization> wrap(BWOrganization value) {
            return new OrganizationParcel(value);
        }
    });
}
