package app.journey.geofence.db;

import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Table access for JourneyEntity. The column order in each SQL statement must match the bind
 * positions used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JourneyDaoImpl extends JourneyDao {

    public final b.v.h_2 db;

    public final b.v.c_2<JourneyEntity> insertAdapter;

    public final b.v.b_2<JourneyEntity> updateAdapter;

    public JourneyDaoImpl(b.v.h_2 _db) {
        this.db = _db;
        // Binds id, name, distance, duration and sortIndex to positions 1 to 5; sortIndex goes to
        // the idx column. OR REPLACE overwrites a row that conflicts on a uniqueness constraint.
        this.insertAdapter = new b.v.c_2<JourneyEntity>(_db) {
            @Override
            public String b() {
                return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void d(b.x.a.f.f_2 stmt, JourneyEntity value) {
                if (value.id == null) {
                    stmt.b.bindNull(1);
                } else {
                    stmt.b.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.b.bindNull(2);
                } else {
                    stmt.b.bindString(2, value.name);
                }
                stmt.b.bindDouble(3, value.distance);
                stmt.b.bindLong(4, value.duration);
                stmt.b.bindLong(5, value.sortIndex);
            }
        };
        new AtomicBoolean(false);
        // Binds the same five values, then id again at position 6 for the WHERE clause, so the row
        // keeps its id. OR ABORT fails the statement on a constraint conflict.
        this.updateAdapter = new b.v.b_2<JourneyEntity>(_db) {
            @Override
            public String b() {
                return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ? WHERE `id` = ?";
            }

            @Override
            public void d(b.x.a.f.f_2 stmt, JourneyEntity value) {
                if (value.id == null) {
                    stmt.b.bindNull(1);
                } else {
                    stmt.b.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.b.bindNull(2);
                } else {
                    stmt.b.bindString(2, value.name);
                }
                stmt.b.bindDouble(3, value.distance);
                stmt.b.bindLong(4, value.duration);
                stmt.b.bindLong(5, value.sortIndex);
                if (value.id == null) {
                    stmt.b.bindNull(6);
                } else {
                    stmt.b.bindString(6, value.id);
                }
            }
        };
    }

    // Returns null when nothing matches. A null id never matches, because "id=NULL" is never true
    // in SQL. If several rows match, only the first is read.
    @Override
    public JourneyEntity findById(String id) {
        final b.v.j query = b.v.j.z("SELECT * FROM JourneyEntity WHERE id=?", 1);
        if (id == null) {
            query.K(1);
        } else {
            query.T(1, id);
        }

        db.b();
        Cursor cursorJourneyIntegerID = b.v.p.b_2.b(db, query, false, null);
        // The cursor and the query are released in finally on every path, including exceptions
        // while reading.
        try {
            final int cursorJourneyStringIDID = b.i.b.f_2.y(cursorJourneyIntegerID, "id");
            final int cursorJourneyStringIDName = b.i.b.f_2.y(cursorJourneyIntegerID, "name");
            final int cursorJourneyStringIDDistance = b.i.b.f_2.y(cursorJourneyIntegerID, "distance");
            final int cursorJourneyStringIDDuration = b.i.b.f_2.y(cursorJourneyIntegerID, "duration");
            final int cursorJourneyStringIDIdx = b.i.b.f_2.y(cursorJourneyIntegerID, "idx");

            JourneyEntity journey = null;

            // Fill in entity from query
            if (cursorJourneyIntegerID.moveToFirst()) {
                final String _id = cursorJourneyIntegerID.getString(cursorJourneyStringIDID);
                final String _name = cursorJourneyIntegerID.getString(cursorJourneyStringIDName);
                final double _distance = cursorJourneyIntegerID.getDouble(cursorJourneyStringIDDistance);
                final long _duration = cursorJourneyIntegerID.getLong(cursorJourneyStringIDDuration);
                final long _sortIndex = cursorJourneyIntegerID.getLong(cursorJourneyStringIDIdx);
                journey = new JourneyEntity(_id, _name, _distance, _duration, _sortIndex);
            }

            return journey;
        } finally {
            cursorJourneyIntegerID.close();
            query.U();
        }
    }
}
