/*
 * Background task that loads the latest perPage trips, flags those that match an active manual
 * drive, and hands the list to the trip list callback. A match means a trip id equals a drive's
 * Id(). The flag is set on the trip objects themselves, so it shows in the list passed on whether
 * or not a copy was made.
 */
package app.service;

import app.core.BackgroundExecutor;
import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManualDriveSync implements BackgroundExecutor.BackgroundTask {
    public final TripService owner;
    public final TripService.TripListCallback callback;
    public final int perPage;

    public ManualDriveSync(TripService tripService, int i, TripService.TripListCallback tripListCallback) {
        this.owner = tripService;
        this.perPage = i;
        this.callback = tripListCallback;
    }

    public void run() {
        DatabaseService databaseService = this.owner.databaseService;
        List list = (List) databaseService.readTransaction(new LatestTripsQuery(databaseService, (long) this.perPage));
        ArrayList arrayList = list instanceof ArrayList ? (ArrayList) list : new ArrayList(list);
        // A null drive list leaves every trip unflagged.
        ArrayList ActiveManualDrives = ActivityManager.ActiveManualDrives();
        if (ActiveManualDrives != null) {
            Iterator it = ActiveManualDrives.iterator();
            while (it.hasNext()) {
                Drive drive = (Drive) it.next();
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    BWTrip tTTrip = (BWTrip) it2.next();
                    if (tTTrip.getId().equals(drive.Id())) {
                        tTTrip.setManualMonitoring(true);
                        // Each drive marks at most its first matching trip.
                        break;
                    }
                }
            }
        }
        // The callback is called without a null check, on the thread running this task.
        this.callback.onTrips(arrayList);
    }
}
