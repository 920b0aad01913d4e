/*
 * Runs as a background task that builds a BWTrip from a recorded Drive, saves it in a
 * DatabaseService write transaction and hands it to the optional callback. Dummy trips are saved
 * and returned at once. For other trips, state 0 trips get a duty category and organizations known
 * to the database are attached. A trip whose map point count changed loses its small map image in
 * the disk cache. An analysed trip (state 2, analysis state 1) also queues deletion of dummy
 * trips.
 */
package app.service;

import app.core.ThreadChecks;
import app.core.BackgroundExecutor.BackgroundTask;
import app.image.ImageLoader;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;

import java.io.IOException;
import java.util.UUID;

public class DriveTripSaveTask implements BackgroundTask {
    public final TripService service;
    public final Drive localTrip;
    public final TripService.TripCallback callback;

    public DriveTripSaveTask(TripService service, Drive localTrip, TripService.TripCallback callback) {
        this.service = service;
        this.localTrip = localTrip;
        this.callback = callback;
    }

    @Override
    public void run() {
        UUID tripId = localTrip.Id();
        Diag.i("TripService", "genOrUpdateBWTrip... " + tripId);
        long startTime = localTrip.StartTime();
        long endTime = localTrip.EndTime();
        BWTrip tmpTrip = new BWTrip(localTrip);
        // Dummy trips skip category, organization, image cache and cleanup steps entirely.
        if (tmpTrip.getIsDummy()) {
            Diag.i("TripService", "Dummy Trip saved in DB ");
            DatabaseService db = service.databaseService;
            db.writeTransaction(new TripSaveTask(db, tmpTrip, 1));
            if (callback != null) {
                callback.onTrip(tmpTrip);
            }
            return;
        }
        BWTrip bwTrip = service.databaseService.getTrip(tripId);
        // Only state 0 trips get a category. For example, stored OFFDUTY while on duty gives
        // ONDUTY, and stored ONDUTY while off duty stays ONDUTY.
        if (localTrip.State() == 0) {
            boolean onDuty = service.tripService.isOnDutyBetween(startTime, endTime);
            String tripCategory = null;
            if (bwTrip != null) {
                if (bwTrip.getTripCategoryId().equals("OFFDUTY") && onDuty) {
                    tripCategory = "ONDUTY";
                } else {
                    tripCategory = bwTrip.getTripCategoryId();
                }
            }
            // Only a trip with no stored record arrives here with null, so its category follows
            // duty status alone.
            if (tripCategory == null) {
                tripCategory = onDuty ?
                                    "ONDUTY" :
                                    "OFFDUTY";
            }
            tmpTrip.setTripCategoryId(tripCategory);
        }
        // Ids with no organization row in the database are skipped without notice.
        for (Integer orgId : tmpTrip.getOrganizationIds()) {
            BWOrganization org = service.databaseService.getOrganization(orgId);
            if (org != null) {
                tmpTrip.addOrganization(org);
            }
        }
        DatabaseService db = service.databaseService;
        db.writeTransaction(new TripSaveTask(db, tmpTrip, 1));
        // We need to remove the cached image in this case only
        if (bwTrip != null && bwTrip.getMapPoints().size() != tmpTrip.getMapPoints().size()) {
            ImageLoader imageLoader = ThreadChecks.getImageCache(service.context);
            String cacheKey = tmpTrip.smallMapImageCacheKey();
            if (cacheKey != null) {
                // The image cache's lock serializes this removal with other disk cache users; a
                // null disk cache means nothing is removed.
                synchronized (imageLoader.diskCacheLock) {
                    if (imageLoader.diskCache != null) {
                        String diskKey = ImageLoader.toDiskKey(cacheKey);
                        try {
                            imageLoader.diskCache.remove(diskKey);
                        } catch (IOException e) {
                            // A removal failure is only logged; the save has already been queued
                            // and the callback still runs.
                            Diag.ThrowableString("removeBitmapFromCache - ", e);
                        }
                    }
                }
            }
        }
        if (localTrip.State() == 2 &&
                                        localTrip.AnalysisState() == 1) {
            Diag.i("TripService", "genOrUpdateBWTrip ANALYSED && ANALYSIS_SUCCEEDED" + tripId);
            // Dummy trip cleanup runs as its own write transaction, queued after this trip's save.
            db.writeTransaction(new DummyTripDeleter(db));
        }
        if (callback != null) {
            callback.onTrip(tmpTrip);
        }
    }
}
