package app.journey.geofence.db;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Table access for JourneyPointEntity, shared by observePoints, PointListQuery and PointSyncTask.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PointDaoImpl extends PointDao {
    public final b.v.h_2 db;

    public final b.v.c_2<JourneyPoint> insertAdapter;

    public final PointTypeConverter typeConverter = new PointTypeConverter();

    public final b.v.m deleteStatement;

    public PointDaoImpl(b.v.h_2 _db) {
        this.db = _db;
        // Type is stored as the PointType ordinal through typeConverter: step 0, route 1. A null
        // journeyId or address is stored as NULL.
        this.insertAdapter = new b.v.c_2<JourneyPoint>(_db) {
            @Override
            public String b() {
                return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void d(b.x.a.f.f_2 stmt, JourneyPoint value) {
                if (value.journeyId == null) {
                    stmt.b.bindNull(1);
                } else {
                    stmt.b.bindString(1, value.journeyId);
                }
                stmt.b.bindLong(2, value.index);
                stmt.b.bindDouble(3, value.lat);
                stmt.b.bindDouble(4, value.lng);
                if (value.address == null) {
                    stmt.b.bindNull(5);
                } else {
                    stmt.b.bindString(5, value.address);
                }

                final Integer _tmp;
                _tmp = typeConverter.typeToInt(value.type);
                if (_tmp == null) {
                    stmt.b.bindNull(6);
                } else {
                    stmt.b.bindLong(6, _tmp);
                }
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Removes every point of one journey and type. Callers bind journey_id at position 1 and
        // type at position 2.
        this.deleteStatement = new b.v.m(_db) {
            @Override
            public String b() {
                return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=?";
            }
        };
    }
}
