/*
 * Reconciles the local trip table with the drives returned by the API. Stored trips whose id
 * matches no returned drive are deleted, and each returned drive is queued for saving through
 * DriveTripSaveTask on the background executor. The callback is then told of success. When the API
 * returned no drives and the table is empty, a sample trip is added instead, and its completion
 * goes through a ForwardingListener on this handler.
 */
package app.service;

import app.core.BackgroundExecutor;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripsFetchHandler implements QueryHandler {
    public final TripService service;
    public final TripService.TagCallback callback;

    public TripsFetchHandler(TripService service, TripService.TagCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void OnFail(int error, String details) {
        app.log.DiagLog.p("getMeTrips KO:", details, "TripService");

        if (callback != null) {
            // Failure codes get the prefix 9, e.g. error 401 becomes 9-401.
            String ts = Integer.toString(9);
            String te = Integer.toString(error);
            String errorCode = ts + "-" + te;

            callback.onFail(errorCode);
        }
    }

    @Override
    public void Result(Object result) {
        String TAG = "TripService";
        ArrayList<Drive> drives = (ArrayList<Drive>) result;
        int nDrives = drives.size();

        String s = "GetDrives OK: " + nDrives + " drives";
        Diag.i(TAG, s);

        DatabaseService db = service.databaseService;

        List<BWTrip> list;
        // The range runs from 0 ms, the epoch, up to the current time.
        long min = new Date(0).getTime();
        long max = new Date().getTime();
        list = db.readTransaction(new TripsInRangeQuery(db, min, max));

        // drop stored trips the API no longer returns
        for (BWTrip item : list) {
            boolean foundInAPI = false;
            // This is a linear search for each stored trip, so the cost grows with stored trips
            // times returned drives.
            for (Drive drive : drives) {
                if (item.getId().equals(drive.Id())) {
                    foundInAPI = true;
                    break;
                }
            }
            if (!foundInAPI) {
                DatabaseService d = service.databaseService;
                d.writeTransaction(new TripDeleteTask(d, item.getId()));
            }
        }

        for (Drive d : drives) {
            BackgroundExecutor.execute(new DriveTripSaveTask(service, d, null));
        }

        DatabaseService d = service.databaseService;
        // The saves above are only queued, so the drives.size() test is what stops a sample trip
        // from being added when the API returned drives.
        if (!(Boolean) d.readTransaction(new HasTripsQuery(d)) && drives.size() <= 0) {
            // we do not have any trips: add a sample trip
            ForwardingListener callback1 = new ForwardingListener(TripsFetchHandler.this);
            Diag.d(TAG, "addSampleTrips");
            BackgroundExecutor.execute(new DummyTripTask(service, callback1));
        }
        else if (callback != null) {
            callback.onSuccess();
        }
    }
}
