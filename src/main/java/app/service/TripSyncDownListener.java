/*
 * One step of the sync-down chain, run after the trip sync. Success moves on to fetching
 * organizations with a SyncDownOrgsCallback that carries the same callback. Failure logs the
 * message and reports the error, and no further step is started.
 */
package app.service;

import app.log.DiagLog;
import com.mivaren.context.Diag;

public class TripSyncDownListener implements TripService.TagCallback {
    public final SyncDownManager owner;
    public final SyncDownManager.SyncDownCallback callback;

    public TripSyncDownListener(SyncDownManager syncDownManager, SyncDownManager.SyncDownCallback syncDownCallback) {
        this.owner = syncDownManager;
        this.callback = syncDownCallback;
    }

    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownTTTrip OK");
        SyncDownManager syncDownManager = this.owner;
        SyncDownManager.SyncDownCallback mivarenSyncListener = this.callback;
        // VehicleSyncListener starts the trip step that ends in this listener.
        syncDownManager.organizationService.fetchOrganizations(new SyncDownOrgsCallback(syncDownManager, mivarenSyncListener));
    }

    public void onFail(String str) {
        DiagLog.concatLog("runSyncDownTTTrip KO:", str, "SyncDownService");
        SyncDownManager.SyncDownCallback syncDownCallback = this.callback;
        // The callback must be a ListenerHolder; with a null callback the error is only logged.
        if (syncDownCallback != null) {
            ((ListenerHolder) syncDownCallback).listener.onError(str);
        }
    }
}
