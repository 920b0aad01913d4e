/*
 * Runs a prepared point query and builds a JourneyPoint for each row. observePoints hands it to
 * Room's invalidation tracker, which reruns call whenever the point table changes.
 */
package app.journey.geofence.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PointListQuery implements Callable {

    public final PointDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public PointListQuery(PointDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Every run builds a new list in cursor order, so with the ORDER BY idx query of observePoints
     * the points come back by ascending index.
     */
    @Override
    public Object call() {
        Cursor cursor = androidx.room.util.DBUtil.query(dao.db, query, false, null);
        try {
            final int cursorJourneyPointEntityIdxJourneyId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
            final int cursorJourneyPointEntityIdxIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "idx");
            final int cursorJourneyPointEntityIdxLat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            final int cursorJourneyPointEntityIdxLng = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            final int cursorJourneyPointEntityIdxAddr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "address");
            final int cursorJourneyPointEntityIdxType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");

            final List<JourneyPoint> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final JourneyPoint _item;
                final String _journeyId;
                _journeyId = cursor.getString(cursorJourneyPointEntityIdxJourneyId);
                final long _idx;
                _idx = cursor.getLong(cursorJourneyPointEntityIdxIdx);
                final double _lat;
                _lat = cursor.getDouble(cursorJourneyPointEntityIdxLat);
                final double _lng;
                _lng = cursor.getDouble(cursorJourneyPointEntityIdxLng);
                final String _addr;
                _addr = cursor.getString(cursorJourneyPointEntityIdxAddr);

                final PointType _type;
                final Integer _tmpType;
                // The type column is read as a nullable Integer and mapped by the converter. A
                // stored 0 becomes __step__, 1 becomes __route__, and any other number makes
                // intToType throw.
                if (cursor.isNull(cursorJourneyPointEntityIdxType)) {
                    _tmpType = null;
                } else {
                    _tmpType = cursor.getInt(cursorJourneyPointEntityIdxType);
                }
                _type = dao.typeConverter.intToType(_tmpType);
                _item = new JourneyPoint(_journeyId, _type, _idx, _lat, _lng, _addr);
                _result.add(_item);
            }

            return _result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Releasing the query only on finalize keeps it bound for each rerun of call by the live data.
     */
    @Override
    public void finalize() {
        query.release();
    }
}
