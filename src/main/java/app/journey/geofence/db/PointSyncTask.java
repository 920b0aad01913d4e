/*
 * For one point type, replaces each mapped journey's stored points with the new ones whenever the
 * two lists differ. All journeys are handled inside one outer transaction, so an exception at any
 * step rolls back every delete and insert of the run. Journeys without a stored JourneyEntity are
 * skipped, so their points are written only once the journey row exists.
 */
package app.journey.geofence.db;

import android.database.Cursor;

import com.talvolia.journeys.db.JourneyDB;

import java.util.ArrayList;
import java.util.HashMap;

public class PointSyncTask implements Runnable {

    public final JourneyDB database;
    /**
     * New points keyed by journey id; in storeFences each list holds only points of pointType.
     */
    public final HashMap<String, ArrayList<JourneyPoint>> pointsByJourney;
    public final PointType pointType;

    public PointSyncTask(JourneyDB database, HashMap<String, ArrayList<JourneyPoint>> pointsByJourney, PointType pointType) {
        this.database = database;
        this.pointsByJourney = pointsByJourney;
        this.pointType = pointType;
    }

    @Override
    public void run() {
        // runInTransaction marks the outer transaction successful only if this runnable returns
        // normally.
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {

                // Example: 12 stored route points and 15 new ones delete all 12 and insert the 15;
                // 15 stored and 15 new are replaced too, as points have no equality of their own;
                // only an empty list against no stored points writes nothing. An empty new list
                // against stored points deletes them all.
                for (String journey_id: pointsByJourney.keySet()) {

                    // Verify that new points exist
                    ArrayList<JourneyPoint> newPoints =  pointsByJourney.get(journey_id);
                    // A key mapped to null is skipped and its stored points stay untouched; an
                    // empty list does not take this branch.
                    if (newPoints == null) continue;

                    // Verify that journey exists
                    JourneyEntity journey = database.journeyDao().findById(journey_id);
                    // Points are written only for journeys that already have a row, which is why
                    // storeFences queues the journey insert first.
                    if (journey == null) continue;

                    // Read points of this type from database by same journey id
                    PointDaoImpl readDao = (PointDaoImpl) database.journeyPointDao();
                    // Same query as observePoints: only points of this journey and type, ordered
                    // by ascending index.
                    androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=? ORDER BY idx ASC", 2);
                    if (journey_id == null) {
                        query.bindNull(1);
                    } else {
                        query.bindString(1, journey_id);
                    }
                    Integer queryType = readDao.typeConverter.typeToInt(pointType);
                    if (queryType == null) {
                        query.bindNull(2);
                    } else {
                        query.bindLong(2, queryType.intValue());
                    }
                    readDao.db.assertNotSuspendingTransaction();
                    Cursor cursor = androidx.room.util.DBUtil.query(readDao.db, query, false, null);
                    ArrayList<JourneyPoint> existingPoints;
                    try {
                        int journeyIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
                        int idxIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                        int latIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                        int lngIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                        int addressIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "address");
                        int typeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        existingPoints = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String journeyId = cursor.getString(journeyIdIndex);
                            long idx = cursor.getLong(idxIndex);
                            double lat = cursor.getDouble(latIndex);
                            double lng = cursor.getDouble(lngIndex);
                            String address = cursor.getString(addressIndex);
                            Integer typeValue = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                            PointType type = readDao.typeConverter.intToType(typeValue);
                            existingPoints.add(new JourneyPoint(journeyId, type, idx, lat, lng, address));
                        }
                    } finally {
                        // The cursor and the query are freed in finally because a new query is
                        // acquired for each journey.
                        cursor.close();
                        query.release();
                    }

                    // Only update points if the stored points differ from the new ones
                    if (!existingPoints.equals(newPoints)) {
                        // Delete the stored points of this journey and type
                        PointDaoImpl deleteDao = (PointDaoImpl) database.journeyPointDao();
                        deleteDao.db.assertNotSuspendingTransaction();
                        // The shared delete statement is acquired for each journey and must be
                        // released on both the normal and the failing path, as below.
                        androidx.sqlite.db.SupportSQLiteStatement stmt = deleteDao.deleteStatement.acquire();
                        if (journey_id == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, journey_id);
                        }
                        Integer deleteType = deleteDao.typeConverter.typeToInt(pointType);
                        if (deleteType == null) {
                            stmt.bindNull(2);
                        } else {
                            long typeLong = deleteType.intValue();
                            stmt.bindLong(2, typeLong);
                        }
                        deleteDao.db.beginTransaction();
                        try {
                            // Removes every stored point of this journey and type. Without it, a
                            // route shrinking from 12 to 8 points would keep the stored points at
                            // indexes 8 to 11.
                            stmt.executeUpdateDelete();
                            deleteDao.db.setTransactionSuccessful();
                        } catch (Throwable e) {
                            deleteDao.db.endTransaction();
                            deleteDao.deleteStatement.release(stmt);
                            throw e;
                        }
                        // On the normal path the nested transaction ends successfully and the
                        // statement is released, so the next journey can acquire it.
                        deleteDao.db.endTransaction();
                        androidx.room.SharedSQLiteStatement statement = deleteDao.deleteStatement;
                        statement.release(stmt);

                        // Insert the new points
                        PointDaoImpl insertDao = (PointDaoImpl) database.journeyPointDao();
                        insertDao.db.assertNotSuspendingTransaction();
                        insertDao.db.beginTransaction();
                        try {
                            // The adapter inserts every point of the list in one call within this
                            // nested transaction.
                            insertDao.insertAdapter.insert(newPoints);
                            insertDao.db.setTransactionSuccessful();
                        } finally {
                            insertDao.db.endTransaction();
                        }
                    }
                }
            }
        });
    }
}
