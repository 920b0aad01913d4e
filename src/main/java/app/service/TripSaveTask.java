/*
 * Write transaction that inserts or updates one trip in ttTrip, keyed by the string form of the
 * trip id. It first flattens the BWTrip into column values, then queries for a row with that id
 * and either updates it or inserts a new one, returning whether a row was written. The synced
 * value is stored as the caller gives it; for example, DriveScoreHandler passes 1.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.Dialogs;
import app.db.TripColumns;
import app.util.AppUtils;

import com.talvolia.datamodel.BWTrip;

public class TripSaveTask implements DatabaseService.WriteTransaction {
    public final BWTrip trip;
    public final int synced;

    public TripSaveTask(DatabaseService databaseService, BWTrip trip, int synced) {
        this.trip = trip;
        this.synced = synced;
    }

    @Override
    public boolean execute() {
        SQLiteDatabase database = DatabaseService.database;
        int synced = this.synced;
        BWTrip trip = this.trip;

        boolean result;
        boolean exists;

        String s = "saveOrUpdate " + trip.getId();

        ContentValues values = new ContentValues();
        values.put("id"                   , String.valueOf(trip.getId()));
        values.put("tripCategoryId"       , trip.getTripCategoryId());
        values.put("distanceMeters"       , trip.getDistanceMeters());
        values.put("startAddress"         , trip.getStartAddress());
        values.put("endAddress"           , trip.getEndAddress());
        // Times are stored as the text form of the getter result, not as numbers.
        values.put("startTime"            , String.valueOf(trip.getStartTime()));
        values.put("endTime"              , String.valueOf(trip.getEndTime()));
        // Time zones are stored as the text that Dialogs.formatGmtOffset produces.
        values.put("startTimeZone"        , Dialogs.formatGmtOffset(trip.getStartTimeZone()));
        values.put("endTimeZone"          , Dialogs.formatGmtOffset(trip.getEndTimeZone()));
        values.put("northEastLat"         , trip.getNorthEastLat());
        values.put("northEastLng"         , trip.getNorthEastLng());
        values.put("southWestLat"         , trip.getSouthWestLat());
        values.put("southWestLng"         , trip.getSouthWestLng());
        // Map points and organization ids are serialised to JSON text with AppUtils.toJson2.
        values.put("mapPoints"            , AppUtils.toJson2(trip.getMapPoints()));
        values.put("driveId"              , trip.getDriveId());
        // The boolean is stored as 1 or 0.
        values.put("isDummy"              , trip.getIsDummy() ? 1 : 0);
        values.put("orgIds"               , AppUtils.toJson2(trip.getOrganizationIds()));
        values.put("tag"                  , trip.getTag());
        values.put("synced"               , synced);
        values.put("scoreMain"            , trip.getScoreMain());
        values.put("scoreSub1"            , trip.getScoreSub1());
        values.put("scoreSub2"            , trip.getScoreSub2());


        // The existence check uses the same id string as the update clause, so both refer to the
        // same row.
        Cursor cursor = database.query(
                "ttTrip", TripColumns.columns,
                "id = ?", new String[] { String.valueOf(trip.getId()) },
                null, null, null
        );
        exists = cursor.getCount() > 0;
        cursor.close();

        // update or insert
        if (exists) {
            int update = database.update("ttTrip", values, "id = ?", new String[] { String.valueOf(trip.getId()) });
            // An update counts as success when it changed at least one row.
            result = update > 0;
        }
        else {
            long rsu = database.insert("ttTrip", null, values);
            // SQLiteDatabase.insert returns -1 on error, so any other row id counts as success.
            result = rsu != -1L;
        }

        return result;
    }
}
