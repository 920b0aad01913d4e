package app.journey.geofence.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of the given query to a JourneyEntity. With no rows it returns an empty list,
 * never null.
 */
public class JourneyListQuery implements Callable {

    public final JourneyDaoImpl dao;
    public final b.v.j query;

    public JourneyListQuery(JourneyDaoImpl dao, b.v.j query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Only the cursor is closed after each call. The query itself is kept until finalize, so
     * call() can run again on the same object.
     */
    @Override
    public Object call() {
        Cursor cursor = b.v.p.b_2.b(dao.db, query, false, null);
        try {
            final int cursorJourneyIntegerIDId = b.i.b.f_2.y(cursor, "id");
            final int cursorJourneyIntegerIDName = b.i.b.f_2.y(cursor, "name");
            final int cursorJourneyIntegerIDDistance = b.i.b.f_2.y(cursor, "distance");
            final int cursorJourneyIntegerIDDuration = b.i.b.f_2.y(cursor, "duration");
            final int cursorJourneyIntegerIDIdx = b.i.b.f_2.y(cursor, "idx");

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

    @Override
    public void finalize() {
        query.U();
    }
}
