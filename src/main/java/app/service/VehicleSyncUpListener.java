/*
 * Completion handler for uploading a vehicle during sync-up. On success it saves the vehicle
 * through the sync service's database, and the callback hears success only if that save also
 * works. Either failure is logged with the vehicle id, and the same message is handed to the
 * optional callback.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import app.log.DiagLog;

public class VehicleSyncUpListener implements CompletionListener {

    public VehicleSyncUpListener(SyncUpManager service, BWVehicle vehicle, SyncUpManager.SyncStepListener callback) {
        this.syncService = service;
        this.vehicle = vehicle;
        this.callback = callback;
    }

    public final SyncUpManager syncService;
    public final BWVehicle vehicle;
    public final SyncUpManager.SyncStepListener callback;

    @Override
    public void OnFail(int statusCode, String statusMessage) {
        String msg = DiagLog.builder("AddVehicle KO: ").append(vehicle.getId()).append(" -> ").append(statusMessage).toString();
        Diag.d("SyncUpService", msg);
        if (callback != null) {
            callback.onError(msg);
        }
    }

    @Override
    public void OnSuccess() {
        Diag.i("SyncUpService", DiagLog.builder("AddVehicle OK: ").append(vehicle.getId()).toString());
        // An accepted upload still ends in onError when the local save fails, so the step succeeds
        // only when both writes are done.
        if (syncService.database.saveVehicle(vehicle)) {
            Diag.i("SyncUpService", DiagLog.builder("saveOrUpdateSyncedTTVehicle OK: ").append(vehicle.getId()).toString());
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            String msg = DiagLog.builder("saveOrUpdateSyncedTTVehicle KO: ").append(vehicle.getId()).toString();
            Diag.d("SyncUpService", msg);
            if (callback != null) {
                callback.onError(msg);
            }
        }
    }


}
