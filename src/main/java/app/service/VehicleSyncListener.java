/*
 * Vehicle step of the sync-down chain. On success it fetches drives and hands them to
 * TripsFetchHandler, whose TripSyncDownListener carries the same callback on into the trip and
 * organization steps. On error the chain stops with the error reported.
 */
package app.service;

import app.log.DiagLog;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Diag;

import java.util.Date;
import java.util.Objects;

public class VehicleSyncListener implements VehicleStore.VehicleMakesListener {
    public final SyncDownManager owner;
    public final SyncDownManager.SyncDownCallback callback;

    public VehicleSyncListener(SyncDownManager syncDownManager, SyncDownManager.SyncDownCallback syncDownCallback) {
        this.owner = syncDownManager;
        this.callback = syncDownCallback;
    }

    public void onError(String str) {
        DiagLog.concatLog("runSyncDownVehicle KO:", str, "SyncDownService");
        SyncDownManager.SyncDownCallback syncDownCallback = this.callback;
        // The callback must be a ListenerHolder; with a null callback the error is only logged.
        if (syncDownCallback != null) {
            ((ListenerHolder) syncDownCallback).listener.onError(str);
        }
    }

    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownVehicle OK");
        SyncDownManager syncDownManager = this.owner;
        SyncDownManager.SyncDownCallback mivarenSyncListener = this.callback;
        TripService dataFetcher = syncDownManager.dataFetcher;
        TripSyncDownListener tripSyncDownListener = new TripSyncDownListener(syncDownManager, mivarenSyncListener);
        // Throws if the manager has no data fetcher, before any drive request is made.
        Objects.requireNonNull(dataFetcher);
        // The range runs from the epoch, new Date(0), to now, so drives from all past times are
        // requested.
        ActivityManager.GetDrives(new Date(0L), new Date(), 30, new TripsFetchHandler(dataFetcher, tripSyncDownListener));
    }
}
