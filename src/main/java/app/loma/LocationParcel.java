package app.loma;

import android.os.Parcelable;

import app.datamodel.parcel.ParcelCreator;
import app.datamodel.parcel.ParcelWrapper;

import com.mivaren.context.Location;

/**
 * POJO wrapper class that can be used as a Fragment Bundle argument
 */
public class LocationParcel extends ParcelWrapper<Location> implements Parcelable {
    /**
     * Constructor
     *
     * @param p value
     */
    public LocationParcel(Location p) {
        super(p);
    }

    /**
     * Android reads a static field named CREATOR. It rebuilds a Location and wraps it again.
     */
    public static Parcelable.Creator CREATOR =
            new ParcelCreator<Location>(Location.class, new ParcelCreator.WrapperFactory() {
                @Override
                public ParcelWrapper wrap(Object p) {
                    return new LocationParcel((Location)p);
                }
            });

}
