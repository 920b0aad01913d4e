/*
 * Room statements for the JourneyPointEntity table: an insert adapter that replaces on conflict, a
 * shared delete by journey and type, and the converter that stores a point type as its ordinal.
 * PointSyncTask and observePoints use these fields directly.
 */
package app.journey.geofence.db;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PointDaoImpl extends PointDao {
    public final androidx.room.RoomDatabase db;

    public final androidx.room.EntityInsertionAdapter<JourneyPoint> insertAdapter;

    public final PointTypeConverter typeConverter = new PointTypeConverter();

    // Compiled once and reused: each use acquires it, binds the journey id and type, executes it,
    // and must release it.
    public final androidx.room.SharedSQLiteStatement deleteStatement;

    public PointDaoImpl(androidx.room.RoomDatabase _db) {
        this.db = _db;
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<JourneyPoint>(_db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JourneyPoint value) {
                if (value.journeyId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.journeyId);
                }
                stmt.bindLong(2, value.index);
                stmt.bindDouble(3, value.lat);
                stmt.bindDouble(4, value.lng);
                if (value.address == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.address);
                }

                final Integer _tmp;
                // The type is stored as a number, 0 for __step__ and 1 for __route__.
                _tmp = typeConverter.typeToInt(value.type);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.deleteStatement = new androidx.room.SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=?";
            }
        };
    }
}
