/*
 * Read transaction that loads the newest limit trips from ttTrip, latest endTime first with ties
 * broken by the higher id. It maps each row with the trip mapper, attaches the trips'
 * organizations, and returns the list as whatever type the caller expects.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.TripColumns;
import app.db.TripMapper;

import java.util.ArrayList;
import java.util.Objects;

public class LatestTripsQuery implements DatabaseService.ReadTransaction {
    public final DatabaseService owner;
    public final long limit;

    public LatestTripsQuery(DatabaseService databaseService, long j) {
        this.owner = databaseService;
        this.limit = j;
    }

    public <T> T run() {
        TripMapper tripMapper = DatabaseService.tripDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        long j = this.limit;
        Objects.requireNonNull(tripMapper);
        ArrayList arrayList = new ArrayList();
        // The limit becomes the SQL LIMIT text, so with limit 20 and 100 rows only the 20 latest
        // come back; an empty table still yields an empty list.
        Cursor query = sQLiteDatabase.query("ttTrip", TripColumns.columns, null, null, null, null, "endTime DESC, id DESC", String.valueOf(j));
        if (query.moveToFirst()) {
            do {
                arrayList.add(tripMapper.readTrip(query));
            } while (query.moveToNext());
        }
        query.close();
        DatabaseService.attachTripOrganizations(this.owner, arrayList);
        return (T) arrayList;
    }
}
