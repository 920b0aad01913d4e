/*
 * Deletes every row of every table in the journey database; Room refuses clearAllTables on the
 * main thread, so JourneyManager runs this on the database executor.
 */
package app.journey.geofence.db;

import com.talvolia.journeys.db.JourneyDB;

public class ClearJourneysTask implements Runnable {

    public final JourneyDB database;

    public ClearJourneysTask(JourneyDB database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.clearAllTables();
    }
}
