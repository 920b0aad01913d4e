package app.journey.geofence.db;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;

/**
 * Writes each journey as an insert or as an update keyed by id; an empty list writes nothing.
 */
public class InsertJourneysTask implements Runnable {

    public final List<JourneyEntity> journeys;
    public final JourneyDB database;

    public InsertJourneysTask(JourneyDB database, List<JourneyEntity> journeys) {
        this.database = database;
        this.journeys = journeys;
    }

    @Override
    public void run() {
        database.m(new Runnable() {
            @Override
            public void run() {
                // findById binds the id into "id=?", which never matches NULL, so a journey with a
                // null id always takes the insert path.
                for (JourneyEntity entity: journeys) {

                    // Check if entry already exist. If it does - update, else insert.
                    if (database.journeyDao().findById(entity.id) == null) {
                        JourneyDaoImpl dao = (JourneyDaoImpl) database.journeyDao();
                        dao.db.b();
                        dao.db.c();
                        try {
                            dao.insertAdapter.f(entity);
                            dao.db.n();
                        } finally {
                            dao.db.h();
                        }
                    } else {
                        JourneyDaoImpl dao = (JourneyDaoImpl) database.journeyDao();
                        dao.db.b();
                        dao.db.c();
                        try {
                            // The update sets id to its own value and matches on it, so a row is
                            // never re-keyed.
                            dao.updateAdapter.e(entity);
                            dao.db.n();
                        } finally {
                            dao.db.h();
                        }
                    }
                }
            }
        });
    }
}
