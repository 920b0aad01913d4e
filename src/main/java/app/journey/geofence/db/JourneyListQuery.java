/*
 * Runs a prepared journey query and turns every returned row into a JourneyEntity, in cursor
 * order.
 */
package app.journey.geofence.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class JourneyListQuery implements Callable {

    public final JourneyDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public JourneyListQuery(JourneyDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Each call reruns the same bound query and builds a new list sized from the cursor's row
     * count. The cursor is closed in finally, but the query is kept for the next call.
     */
    @Override
    public Object call() {
        Cursor cursor = androidx.room.util.DBUtil.query(dao.db, query, false, null);
        try {
            // Column positions are resolved by name once per call and throw if a column is
            // missing.
            final int cursorJourneyIntegerIDId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int cursorJourneyIntegerIDName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int cursorJourneyIntegerIDDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            final int cursorJourneyIntegerIDDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int cursorJourneyIntegerIDIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "idx");

            final List<JourneyEntity> _result = new ArrayList<JourneyEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final JourneyEntity _item;
                final String _id;
                _id = cursor.getString(cursorJourneyIntegerIDId);
                final String _name;
                _name = cursor.getString(cursorJourneyIntegerIDName);
                final double _distance;
                _distance = cursor.getDouble(cursorJourneyIntegerIDDistance);
                final long _duration;
                _duration = cursor.getLong(cursorJourneyIntegerIDDuration);
                final long _sortIndex;
                _sortIndex = cursor.getLong(cursorJourneyIntegerIDIdx);
                _item = new JourneyEntity(_id, _name, _distance, _duration, _sortIndex);
                _result.add(_item);
            }

            return _result;
        } finally {
            cursor.close();
        }
    }

    /**
     * The query is released only here, when the object is finalized, because call may run many
     * times against it.
     */
    @Override
    public void finalize() {
        query.release();
    }
}
