/*
 * Projection for the trip table. Each name's position is the cursor index TripMapper.readTrip
 * reads, so reordering or inserting a column shifts every later read. Index 14 holds map points
 * and index 17 organization ids, both as text decoded by AppUtils.fromJson2.
 */
package app.db;

import android.provider.BaseColumns;

public class TripColumns implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "id", // The trip Guid.
            "tripCategoryId",
            "distanceMeters",
            "startAddress",
            "endAddress",
            "startTime",
            "endTime",
            "startTimeZone",
            "endTimeZone",
            "southWestLat",
            "southWestLng",
            "northEastLat",
            "northEastLng",
            "mapPoints",
            "driveId",
            "isDummy",
            "orgIds",
            "tag",
            "synced",
            "scoreMain",
            "scoreSub1",
            "scoreSub2",

    };

}
