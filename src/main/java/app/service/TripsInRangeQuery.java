/*
 * Read transaction that returns every trip lying fully inside a time range, latest end first, with
 * their organizations attached.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.TripColumns;
import app.db.TripMapper;

import java.util.ArrayList;
import java.util.Objects;

public class TripsInRangeQuery implements DatabaseService.ReadTransaction {
    public final DatabaseService owner;
    public final long start;
    public final long end;

    public TripsInRangeQuery(DatabaseService databaseService, long j, long j2) {
        this.owner = databaseService;
        this.start = j;
        this.end = j2;
    }

    public <T> T run() {
        TripMapper tripMapper = DatabaseService.tripDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        long j = this.start;
        long j2 = this.end;
        Objects.requireNonNull(tripMapper);
        ArrayList arrayList = new ArrayList();
        // A trip counts only if it starts at or after start and ends at or before end. With start
        // 1000 and end 2000, a trip from 1200 to 1800 is kept and one from 900 to 1500 is not.
        // Both columns go through castToInt, the bounds are bound as strings, and no row limit
        // applies.
        Cursor query = sQLiteDatabase.query("ttTrip", TripColumns.columns, tripMapper.castToInt("startTime") + " >= ? AND " + tripMapper.castToInt("endTime") + " <= ?", new String[]{String.valueOf(j), String.valueOf(j2)}, null, null, "endTime DESC, id DESC");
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
