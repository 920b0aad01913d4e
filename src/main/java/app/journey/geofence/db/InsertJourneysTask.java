/*
 * Writes a batch of journey entities, updating rows whose id is already stored and inserting the
 * rest. All of it runs inside one database transaction, so the batch commits or rolls back as a
 * whole.
 */
package app.journey.geofence.db;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;

public class InsertJourneysTask implements Runnable {

    public final List<JourneyEntity> journeys;
    public final JourneyDB database;

    public InsertJourneysTask(JourneyDB database, List<JourneyEntity> journeys) {
        this.database = database;
        this.journeys = journeys;
    }

    @Override
    public void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Example: for entities with ids a and b where only a is stored, a goes through
                // the update adapter and b through the insert adapter.
                for (JourneyEntity entity: journeys) {

                    // Check if entry already exist. If it does - update, else insert.
                    if (database.journeyDao().findById(entity.id) == null) {
                        JourneyDaoImpl dao = (JourneyDaoImpl) database.journeyDao();
                        dao.db.assertNotSuspendingTransaction();
                        // This transaction nests inside runInTransaction. It ends without success
                        // only if the write throws, and that exception then makes the outer
                        // transaction roll back as well.
                        dao.db.beginTransaction();
                        try {
                            dao.insertAdapter.insert(entity);
                            dao.db.setTransactionSuccessful();
                        } finally {
                            dao.db.endTransaction();
                        }
                    } else {
                        JourneyDaoImpl dao = (JourneyDaoImpl) database.journeyDao();
                        dao.db.assertNotSuspendingTransaction();
                        dao.db.beginTransaction();
                        try {
                            dao.updateAdapter.handle(entity);
                            dao.db.setTransactionSuccessful();
                        } finally {
                            dao.db.endTransaction();
                        }
                    }
                }
            }
        });
    }
}
