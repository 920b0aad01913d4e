package app.loma;

import android.os.Parcelable;

import app.datamodel.parcel.ParcelCreator;
import app.datamodel.parcel.ParcelWrapper;

/**
 * POJO wrapper class that can be used as a Fragment Bundle argument
 */
public class LocationListParcel extends ParcelWrapper<LocationList> implements Parcelable {
    /**
     * Constructor
     *
     * @param p value
     */
    public LocationListParcel(LocationList p) {
        super(p);
    }

    /**
     * Android reads a static field named CREATOR. It rebuilds a LocationList and wraps it again.
     */
    public static Parcelable.Creator CREATOR =
            new ParcelCreator<LocationList>(LocationList.class, new ParcelCreator.WrapperFactory() {
                @Override
                public ParcelWrapper wrap(Object p) {
                    return new LocationListParcel((LocationList)p);
                }
            });

}
