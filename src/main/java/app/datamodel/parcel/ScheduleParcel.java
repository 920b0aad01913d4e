/*
 * Wraps a BWSchedule so it can cross a Parcel as a JSON string; CREATOR rebuilds it through
 * ParcelCreator, which parses the JSON and rewraps it.
 */
package app.datamodel.parcel;

import android.os.Parcelable;

import com.talvolia.datamodel.BWSchedule;

public class ScheduleParcel extends ParcelWrapper<BWSchedule> implements Parcelable {

    public ScheduleParcel(BWSchedule value) {
        super(value);
    }

    public static Creator CREATOR = new ParcelCreator(BWSchedule.class, new ParcelCreator.WrapperFactory<BWSchedule>() {
        @Override
        public ParcelWrapper<BWSchedule> wrap(BWSchedule value) {
            return new ScheduleParcel(value);
        }
    });
}
