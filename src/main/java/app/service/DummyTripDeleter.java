/*
 * Write transaction that removes every ttTrip row flagged isDummy = 1, and returns true only when
 * at least one row was deleted.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.db.TripMapper;

import java.util.Objects;

public class DummyTripDeleter implements DatabaseService.WriteTransaction {
    public DummyTripDeleter(DatabaseService databaseService) {
    }

    public boolean execute() {
        TripMapper tripMapper = DatabaseService.tripDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        // Throws before the delete if the static trip mapper is unset.
        Objects.requireNonNull(tripMapper);
        return sQLiteDatabase.delete("ttTrip", "isDummy = 1", null) > 0;
    }
}
