/*
 * Serves trips from the local database and tracks a remaining-distance figure. Lookups and
 * distance refreshes run on BackgroundExecutor and report through callbacks. Tagging saves the new
 * tag locally, broadcasts TRIP_UPDATE for the trip and then tags the drive through
 * ActivityManager. If that call fails, the old tag is restored and broadcast.
 */
package app.service;

import android.content.Context;
import android.content.Intent;

import app.core.BackgroundExecutor;
import app.core.DistanceUnit;
import app.log.DiagLog;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;
import com.mivaren.context.TelematicsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class TripService implements AppService {
    public androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    public Context context;
    public DatabaseService databaseService;
    public double distanceRemaining;
    public HashMap<UUID, TripLookup> listeners;
    public long lastUpdate = 0;
    public OrganizationService tripService;

    public abstract static class TripLookup {
        public UUID id = UUID.randomUUID();

        public abstract void onTripRemoved(UUID id);

        public abstract void onTripUpdated(BWTrip trip);
    }

    public interface TagCallback {
        void onFail(String message);

        void onSuccess();
    }

    public interface TripCallback {
        void onTrip(BWTrip trip);
    }

    public interface TripListCallback {
        void onTrips(ArrayList<BWTrip> trips);
    }

    /**
     * Depends only on the static unit system: IMPERIAL gives 160773.0 and anything else gives
     * 149000.0. This is both the starting remaining distance and the cap that trips are counted
     * against.
     */
    public double getDistanceLimit() {
        return UnitFormatter.unitSystem == DistanceUnit.IMPERIAL ? 160773.0d : 149000.0d;
    }

    public void fetchDistanceRemaining(final TripRequestListener listener) {
        // Refreshes only when a nonzero value is held and at least 10000 ms have passed since the
        // last update; otherwise the held value is reported at once. After resetDistance the next
        // call always refreshes. Once the value reaches 0, it is no longer refreshed until reset.
        if (this.distanceRemaining != 0.0d && System.currentTimeMillis() - this.lastUpdate >= 10000L) {
            TripListCallback callback = new TripListCallback() {

                public void onTrips(ArrayList<BWTrip> list) {
                    double total = totalDistance(list);
                    double limit = getDistanceLimit();
                    // The limit minus the summed trip distances, floored at 0. With the 149000.0
                    // limit, trips totalling 50000 m leave 99000, and trips totalling 200000 m
                    // leave 0.
                    TripService.this.distanceRemaining = total >= limit ? 0.0d : limit - total;
                    TripService.this.lastUpdate = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onDistanceUpdate(TripService.this.distanceRemaining);
                    }
                }

                private double totalDistance(ArrayList<BWTrip> trips) {
                    double total = 0.0d;
                    Iterator it = trips.iterator();
                    while (it.hasNext()) {
                        total += ((BWTrip) it.next()).getDistanceMeters();
                    }
                    return total;
                }
            };
            // The listener is called from the background task, after this method has returned.
            BackgroundExecutor.execute(new ManualDriveSync(this, 200, callback));
            return;
        }
        if (listener != null) {
            listener.onDistanceUpdate(this.distanceRemaining);
        }
    }

    /**
     * An invalid UUID gets an empty list at once on the calling thread. Otherwise the lookup runs
     * in the background and the list holds the trip, or is empty when none is stored.
     */
    public void fetchTrip(String id, final TripListCallback callback) {
        final UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (Exception e) {
            Diag.d("TripService", "Invalid uuid: " + id);
            callback.onTrips(new ArrayList<>());
            return;
        }
        BackgroundExecutor.execute(new BackgroundExecutor.BackgroundTask() {

            public void run() {
                ArrayList<BWTrip> out = new ArrayList<>();
                BWTrip trip = TripService.this.databaseService.getTrip(uuid);
                if (trip != null) {
                    // A trip whose id matches an active manual drive is marked as manually
                    // monitored before it is returned.
                    ArrayList<Drive> manual = ActivityManager.ActiveManualDrives();
                    if (manual != null) {
                        for (Drive drive : manual) {
                            if (trip.getId().equals(drive.Id())) {
                                trip.setManualMonitoring(true);
                                break;
                            }
                        }
                    }
                    out.add(trip);
                }
                callback.onTrips(out);
            }
        });
    }

    public void resetDistance() {
        this.distanceRemaining = getDistanceLimit();
        this.lastUpdate = 0;
    }

    /**
     * Every path reports through the callback. A null id or tag, an invalid UUID or an unknown
     * trip fails before anything is saved.
     */
    public void tagTrip(String id, final String tag, final TagCallback callback) {
        final UUID uuid;
        if (id == null || tag == null) {
            callback.onFail("");
            return;
        }
        try {
            uuid = UUID.fromString(id);
        } catch (Exception e) {
            String msg = DiagLog.builderOfAll("Invalid uuid: ", id, ", ").append(e.toString()).toString();
            Diag.d("TripService", msg);
            callback.onFail(msg);
            return;
        }
        BWTrip trip = this.databaseService.getTrip(uuid);
        if (trip == null) {
            callback.onFail("");
            return;
        }
        // Kept so the tag can be restored if tagging the drive fails
        final String previousTag = trip.getTag();
        trip.setTag(tag);
        this.databaseService.writeTransaction(new TripSaveTask(this.databaseService, trip, 1));
        Intent updateIntent = new Intent("com.talvolia.broadcast.TRIP_UPDATE");
        updateIntent.putExtra("TRIP_UPDATE_ID", id);
        this.broadcastManager.sendBroadcast(updateIntent);
        ActivityManager.TagDrive(uuid, tag, new CompletionListener() {

            public void OnSuccess() {
                Diag.i("TripService", DiagLog.builderOf("TagDrive OK: ").append(id).append(" / ").append(tag).toString());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            public void OnFail(int errorCode, String description) {
                Diag.i("TripService", DiagLog.builderOf("TagDrive KO: ").append(id).append(" / ").append(tag).toString());
                // On failure the old tag is saved back and a second TRIP_UPDATE goes out for the
                // same id.
                trip.setTag(previousTag);
                TripService.this.databaseService.saveTrip(trip);
                Intent updateIntent = new Intent("com.talvolia.broadcast.TRIP_UPDATE");
                updateIntent.putExtra("TRIP_UPDATE_ID", id);
                TripService.this.broadcastManager.sendBroadcast(updateIntent);
                if (callback != null) {
                    callback.onFail(description);
                }
            }
        });
    }

    public interface TripScoreListener {
    }

    public interface ServiceListener {
    }

    public interface TelematicsListener {
        void onEvent(TelematicsEvent event);
    }

    public interface TripRequestListener {
        void onDistanceUpdate(double distance);
    }
}
