/*
 * Applies a drive score query result to a stored trip and refreshes the trip editor. The first
 * DriveScore in the result, if there is one, is set on the trip loaded by id and written through
 * TripSaveTask with synced set to 1. The callback, cast to TripListenerImpl, then gets a
 * TripScoreUpdater that runs on its activity while that activity is alive.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.DriveScore;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.UUID;

import app.ui.TripListenerImpl;
import app.ui.TripScoreUpdater;

public class DriveScoreHandler implements QueryHandler {
    public final TripService service;
    public final TripService.TripScoreListener callback;
    public final UUID tripId;

    public DriveScoreHandler(TripService service, UUID tripId, TripService.TripScoreListener callback) {
        this.service    = service;
        this.tripId     = tripId;
        this.callback   = callback;
    }

    @Override
    public void OnFail(int error, String details) {
        if (callback != null) {
            TripListenerImpl impl = (TripListenerImpl) callback;
            // A failed query refreshes the editor with a null score.
            impl.tripEditor.activity.runIfAlive(new TripScoreUpdater(impl, null));
        }
    }

    @Override
    public void Result(Object result) {
        DriveScore score = null;
        ArrayList<DriveScore> list;

        list = (ArrayList<DriveScore>) result;

        if ((list != null) && (list.size() > 0)) {
            score = list.get(0);
        }

        BWTrip trip = service.databaseService.getTrip(tripId);

        if ((score != null) && (trip != null)) {
            trip.setScore(score);

            // save score
            DatabaseService db = service.databaseService;
            db.writeTransaction(new TripSaveTask(db, trip, 1));
        }

        if (callback != null) {
            TripListenerImpl impl = (TripListenerImpl) callback;
            // The editor is refreshed even when no score or no stored trip was found; in that case
            // the score passed is null or unsaved.
            impl.tripEditor.activity.runIfAlive(new TripScoreUpdater(impl, score));
        }
    }
}
