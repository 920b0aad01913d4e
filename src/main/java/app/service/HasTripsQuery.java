/*
 * Read transaction that reports whether the ttTrip table has any row, returned as a Boolean that
 * the caller must unbox. It reads the static DatabaseService.database connection.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HasTripsQuery implements DatabaseService.ReadTransaction {
    public HasTripsQuery(DatabaseService databaseService) {
    }

    @Override
    public <T> T run() {
        SQLiteDatabase database = DatabaseService.database;
        Cursor cursor = database.rawQuery("SELECT  * FROM ttTrip", null);

        boolean result = cursor.getCount() > 0;
        cursor.close();

        return (T) Boolean.valueOf(result);
    }
}
