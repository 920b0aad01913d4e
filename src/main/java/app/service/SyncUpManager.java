/*
 * Pushes unsynced local vehicles and schedules to the fleet manager one at a time. runSyncUp loads
 * the unsynced vehicles and walks them with addVehiclesFrom, and each step starts the next only
 * after the previous fleet call answers. runSyncSchedule does the same for schedules with
 * syncSchedulesFrom. A CountingCallback counts progress, and a SyncResultCallback gathers one
 * success flag that decides whether the caller gets onSuccess or onError.
 */
package app.service;

import app.log.DiagLog;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.List;

public class SyncUpManager implements AppService {
    public DatabaseService database;

    public interface SyncUpListener {
        void onError(String str);
        void onSuccess();
    }

    public interface SyncStepListener {
        void onError(String str);
        void onSuccess();
    }

    /**
     * Counts how many of totalCount items succeeded; onAllSynced runs once the walk reaches the
     * end of the list, whether or not every item succeeded.
     */
    public abstract class CountingCallback {
        public int totalCount;
        public int completedCount;

        public abstract void onAllSynced();

        public CountingCallback(int i) {
            this.totalCount = i;
        }
    }

    public abstract class SyncResultCallback {
        /**
         * Starts true, and each step here ands its result into it, so one false result keeps it
         * false.
         */
        public boolean success = true;

        public abstract void onComplete();
    }

    public void runSyncUp(final SyncUpListener listener) {
        Diag.i("SyncUpService", "runSyncUp");
        final SyncResultCallback callback = new SyncResultCallback() {
            @Override
            public void onComplete() {
                if (this.success) {
                    Diag.i("SyncUpService", "runSyncUp OK");
                    SyncUpListener syncUpListener = listener;
                    if (syncUpListener != null) {
                        syncUpListener.onSuccess();
                        return;
                    }
                    return;
                }
                Diag.i("SyncUpService", "runSyncUp KO");
                SyncUpListener syncUpListener2 = listener;
                if (syncUpListener2 != null) {
                    syncUpListener2.onError("error during SyncUp");
                }
            }
        };
        ArrayList<BWVehicle> vehicles = (ArrayList) this.database.readTransaction(new UnsyncedVehicleLoader(this.database));
        // A null result means the vehicle load failed; the schedules are still synced, but the run
        // will end in onError.
        if (vehicles == null) {
            callback.success &= false;
            runSyncSchedule(callback);
            return;
        }
        int vehicleCount = vehicles.size();
        Diag.i("SyncUpService", "runSyncVehicles: " + vehicleCount + " vehicles to sync");
        // SyncTTVehiclesTask receives the vehicle count and the result callback for when the
        // vehicle walk ends.
        addVehiclesFrom(0, vehicles, new SyncTTVehiclesTask(this, vehicleCount, callback));
    }

    /**
     * Sends the vehicle at index, then recurses to index + 1 from inside the step listener, so
     * calls never overlap. A failed vehicle is skipped rather than retried. For three vehicles
     * where the second fails, completedCount ends at 2 and onAllSynced runs after the third
     * answers.
     */
    public final void addVehiclesFrom(final int index, final List<BWVehicle> vehicles, final CountingCallback callback) {
        if (index < vehicles.size()) {
            final BWVehicle vehicle = vehicles.get(index);
            FleetManager.AddVehicle(vehicle.vehicle(), new VehicleSyncUpListener(this, vehicle, new SyncStepListener() {
                @Override
                public void onSuccess() {
                    CountingCallback countingCallback = callback;
                    if (countingCallback != null) {
                        // Only successes are counted; a null callback still lets the walk go on.
                        countingCallback.completedCount++;
                    }
                    SyncUpManager.this.addVehiclesFrom(index + 1, vehicles, callback);
                }

                @Override
                public void onError(String reason) {
                    SyncUpManager.this.addVehiclesFrom(index + 1, vehicles, callback);
                }
            }));
        } else if (callback != null) {
            // Reached when index hits the list size, which happens right away for an empty list.
            callback.onAllSynced();
        }
    }

    /**
     * Loads schedules with the false flag and syncs them in order. A null load result clears
     * success and finishes at once, with no fleet calls.
     */
    public final void runSyncSchedule(final SyncResultCallback callback) {
        List<BWSchedule> schedules = (List) this.database.readTransaction(new ScheduleLoader(this.database, false));
        if (schedules == null) {
            callback.success &= false;
            callback.onComplete();
            return;
        }
        int scheduleCount = schedules.size();
        Diag.i("SyncUpService", "runSyncSchedule: " + scheduleCount + " schedules to sync");
        syncSchedulesFrom(0, schedules, new CountingCallback(scheduleCount) {
            @Override
            public void onAllSynced() {
                Diag.i("SyncUpService", DiagLog.builder("runSyncSchedule: ").append(this.completedCount).append(" schedules synced").toString());
                SyncResultCallback syncResultCallback = callback;
                if (syncResultCallback != null) {
                    // Success survives only when every schedule went through. For example, 4 of 5
                    // gives 4 == 5, which is false, so the run ends in onError; an empty list
                    // gives 0 == 0 and keeps the flag.
                    syncResultCallback.success &= this.completedCount == this.totalCount;
                    syncResultCallback.onComplete();
                }
            }
        });
    }

    /**
     * Runs the same walk as addVehiclesFrom, sending each schedule through
     * FleetManager.SetSchedule and counting successes.
     */
    public final void syncSchedulesFrom(final int index, final List<BWSchedule> schedules, final CountingCallback callback) {
        if (index < schedules.size()) {
            final BWSchedule schedule = schedules.get(index);
            FleetManager.SetSchedule(schedule.schedule(), new ScheduleSyncListener(this, schedule, new SyncStepListener() {
                @Override
                public void onSuccess() {
                    CountingCallback countingCallback = callback;
                    if (countingCallback != null) {
                        countingCallback.completedCount++;
                    }
                    SyncUpManager.this.syncSchedulesFrom(index + 1, schedules, callback);
                }

                @Override
                public void onError(String reason) {
                    SyncUpManager.this.syncSchedulesFrom(index + 1, schedules, callback);
                }
            }));
        } else if (callback != null) {
            // Reached when index hits the list size, which happens right away for an empty list.
            callback.onAllSynced();
        }
    }
}
