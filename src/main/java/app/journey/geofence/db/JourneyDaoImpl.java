/*
 * Room data access for the JourneyEntity table: an insert adapter that replaces rows on conflict,
 * an update adapter keyed by id, and findById, which reads at most one row. Callers such as
 * InsertJourneysTask reach the adapters through the public fields and wrap each write in their own
 * transaction.
 */
package app.journey.geofence.db;

import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JourneyDaoImpl extends JourneyDao {

    // The adapters and queries run against this database, and callers also use it to begin and end
    // their transactions.
    public final androidx.room.RoomDatabase db;

    public final androidx.room.EntityInsertionAdapter<JourneyEntity> insertAdapter;

    public final androidx.room.EntityDeletionOrUpdateAdapter<JourneyEntity> updateAdapter;

    public JourneyDaoImpl(androidx.room.RoomDatabase _db) {
        this.db = _db;
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<JourneyEntity>(_db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that on a uniqueness conflict the stored row is replaced rather
                // than the insert failing.
                return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`) VALUES (?,?,?,?,?)";
            }

            // Binds the five columns in the order of the query's placeholders. A null id or name
            // becomes SQL NULL, while the numeric fields are always bound as values.
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JourneyEntity value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindDouble(3, value.distance);
                stmt.bindLong(4, value.duration);
                stmt.bindLong(5, value.sortIndex);
            }
        };
        new AtomicBoolean(false);
        this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<JourneyEntity>(_db) {
            @Override
            public String createQuery() {
                // The id is bound twice, once as the new value and once in the WHERE clause, so
                // the row is matched and rewritten by the same id. OR ABORT makes a constraint
                // failure abort the statement.
                return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JourneyEntity value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindDouble(3, value.distance);
                stmt.bindLong(4, value.duration);
                stmt.bindLong(5, value.sortIndex);
                // Parameter 6 is the WHERE id; with a null id the condition id = NULL matches no
                // row.
                if (value.id == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.id);
                }
            }
        };
    }

    @Override
    public JourneyEntity findById(String id) {
        // One placeholder for the id. A null id is bound as NULL, which the = comparison never
        // matches, so the method then returns null.
        final androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity WHERE id=?", 1);
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        // Room's check that this blocking call is not made inside a coroutine-based transaction.
        db.assertNotSuspendingTransaction();
        Cursor cursorJourneyIntegerID = androidx.room.util.DBUtil.query(db, query, false, null);
        try {
            // Column positions are looked up by name and throw if a column is missing, so the
            // reads below do not depend on column order.
            final int cursorJourneyStringIDID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorJourneyIntegerID, "id");
            final int cursorJourneyStringIDName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorJourneyIntegerID, "name");
            final int cursorJourneyStringIDDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorJourneyIntegerID, "distance");
            final int cursorJourneyStringIDDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorJourneyIntegerID, "duration");
            final int cursorJourneyStringIDIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorJourneyIntegerID, "idx");

            JourneyEntity journey = null;

            // Fill in entity from query
            if (cursorJourneyIntegerID.moveToFirst()) {
                // Only the first row is read; with an empty cursor the method returns null.
                final String _id = cursorJourneyIntegerID.getString(cursorJourneyStringIDID);
                final String _name = cursorJourneyIntegerID.getString(cursorJourneyStringIDName);
                final double _distance = cursorJourneyIntegerID.getDouble(cursorJourneyStringIDDistance);
                final long _duration = cursorJourneyIntegerID.getLong(cursorJourneyStringIDDuration);
                final long _sortIndex = cursorJourneyIntegerID.getLong(cursorJourneyStringIDIdx);
                journey = new JourneyEntity(_id, _name, _distance, _duration, _sortIndex);
            }

            return journey;
        } finally {
            // The cursor is closed and the query released in finally, so both are freed even when
            // a read throws.
            cursorJourneyIntegerID.close();
            query.release();
        }
    }
}
