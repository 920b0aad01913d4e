/*
 * Turns one trip cursor row into a BWTrip and builds SQL cast expressions. readTrip reads indexes
 * 1 to 22 in TripColumns order. It decodes the trip id as a UUID, zone names through
 * Dialogs.getTimeZone, and the point list and organization ids through AppUtils.fromJson2.
 */
package app.db;

import android.database.Cursor;

import app.core.Dialogs;
import app.core.IntegerList;
import app.util.AppUtils;

import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.PointList;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

public class TripMapper {
    public final BWTrip readTrip(Cursor cursor) {
        // UUID.fromString throws IllegalArgumentException when the stored id is not in UUID form.
        final UUID uuid = UUID.fromString(cursor.getString(1));
        final String tripCategoryGuid = cursor.getString(2);
        final double distanceMeters = cursor.getDouble(3);
        final String startAddress = cursor.getString(4);
        final String endAddress = cursor.getString(5);
        final long startTime = cursor.getLong(6);
        final long endTime = cursor.getLong(7);
        final TimeZone startTimeZone = Dialogs.getTimeZone(cursor.getString(8));
        final TimeZone endTimeZone = Dialogs.getTimeZone(cursor.getString(9));
        final double southwestLat = cursor.getDouble(10);
        final double southwestLng = cursor.getDouble(11);
        final double northeastLat = cursor.getDouble(12);
        final double northeastLng = cursor.getDouble(13);
        final PointList mapPoints = AppUtils.fromJson2(cursor.getString(14), PointList.class);
        final String driveGuid = cursor.getString(15);
        // Only the value 1 marks a dummy trip; any other number reads as false.
        final boolean dummy = cursor.getInt(16) == 1;
        final ArrayList<Integer> organizationList = AppUtils.fromJson2(cursor.getString(17), IntegerList.class);
        final String tag = cursor.getString(18);
        final int synced = cursor.getInt(19);
        final int scoreMain = cursor.getInt(20);
        final int scoreSub1 = cursor.getInt(21);
        final int scoreSub2 = cursor.getInt(22);

        final BWTrip trip  = new BWTrip(uuid,
                tripCategoryGuid,
                distanceMeters,
                startAddress,
                endAddress,
                startTime,
                endTime,
                startTimeZone,
                endTimeZone,
                southwestLat,
                southwestLng,
                northeastLat,
                northeastLng,
                mapPoints,
                driveGuid,
                dummy,
                organizationList,
                tag,
                synced,
                scoreMain,
                scoreSub1,
                scoreSub2);

        return trip;
    }

    /**
     * Wraps a column name for SQL, so "synced" becomes "CAST(synced AS INT)"; the name is inserted
     * as given, without quoting.
     */
    public final String castToInt(String field) {
        return "CAST(" + field + " AS INT)";
    }
}
