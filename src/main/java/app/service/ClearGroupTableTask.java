/*
 * A database write step that empties the group table and the in-memory group cache. It reports
 * success when the delete call returns a row count of zero or more.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;
import app.db.GroupCache;

public class ClearGroupTableTask implements DatabaseService.WriteTransaction {
    public ClearGroupTableTask(DatabaseService databaseService) {
    }

    @Override
    public boolean execute() {
        GroupCache groupCache = DatabaseService.activityDao;
        SQLiteDatabase database = DatabaseService.database;
        groupCache.cache.clear();
        // "1" as where clause removes every row
        return database.delete("groupTable", "1", null) >= 0;
    }
}
