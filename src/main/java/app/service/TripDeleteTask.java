/*
 * Write transaction that deletes every ttTrip row whose driveId column equals the string form of
 * the given UUID, and returns true only when at least one row was removed.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

public class TripDeleteTask implements DatabaseService.WriteTransaction {
    public final UUID driveId;

    public TripDeleteTask(DatabaseService databaseService, UUID driveId) {
        this.driveId = driveId;
    }

    @Override
    public boolean execute() {
        SQLiteDatabase database = DatabaseService.database;
        UUID driveId = this.driveId;

        String whereClause_2 = "driveId = ?";
        String[] whereArgs_2 = new String[] { String.valueOf(driveId) };

        int count = database.delete("ttTrip", whereClause_2, whereArgs_2);

        return count > 0;
    }
}
