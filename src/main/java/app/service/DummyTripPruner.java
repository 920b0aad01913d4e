/*
 * Write transaction that keeps only the limit trips with the latest endTime and deletes every
 * other ttTrip row, whatever its isDummy flag. It returns true when any row was removed.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.db.TripMapper;

import java.util.Objects;

public class DummyTripPruner implements DatabaseService.WriteTransaction {
    public final long limit;

    public DummyTripPruner(DatabaseService databaseService, long j) {
        this.limit = j;
    }

    public boolean execute() {
        TripMapper tripMapper = DatabaseService.tripDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        long j = this.limit;
        Objects.requireNonNull(tripMapper);
        // With limit 50 and 60 rows, the 10 oldest by endTime are deleted; limit 0 leaves the
        // subquery empty, so every row is deleted.
        return sQLiteDatabase.delete("ttTrip", "id NOT IN (SELECT id FROM ttTrip ORDER BY endTime DESC LIMIT " + String.valueOf(j) + ")", null) > 0;
    }
}
