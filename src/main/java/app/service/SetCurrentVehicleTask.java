/*
 * Background task that sets the class id of the locally stored "onDutyVehicle" and pushes that
 * vehicle to the fleet backend as the current vehicle. The new class id is saved before the remote
 * call returns. On failure the previous class id is written back, and the error message goes to
 * the optional callback. On success the vehicle is saved once more and the callback gets
 * onSuccess.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

public class SetCurrentVehicleTask implements BackgroundExecutor.BackgroundTask {
    public final String vehicleClassId;
    public final VehicleStore.VehicleMakesListener callback;
    public final VehicleStore vehicleService;

    public SetCurrentVehicleTask(VehicleStore vehicleService, String vehicleClassId, VehicleStore.VehicleMakesListener callback) {
        this.vehicleService = vehicleService;
        this.vehicleClassId = vehicleClassId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If no vehicle has this label, the task does nothing and the callback is never invoked.
        BWVehicle dutyVehicle = vehicleService.database.getVehicleByLabel("onDutyVehicle");
        // The previous class id is kept so the failure path can restore it.
        final String previousClassId;
        if (dutyVehicle != null) {
            previousClassId = dutyVehicle.getVehicleClassId();
            dutyVehicle.setVehicleClassId(vehicleClassId);
            // The local write happens before the remote call, so readers see the new class id
            // while the call is pending.
            vehicleService.database.writeTransaction(new VehicleSaveTransaction(vehicleService.database, dutyVehicle, 0));
            Diag.d("VehicleService", DiagLog.j("SetCurrVehicle... ").append(vehicleClassId).toString());
            FleetManager.SetCurrVehicle(dutyVehicle.vehicle(), new CompletionListener() {
                @Override // com.mivaren.context.CompletionListener
                public void OnFail(int errno, String msg) {
                    Diag.e("VehicleService", DiagLog.j("SetCurrVehicle KO -").append(String.valueOf(errno)).toString());
                    // Roll back the locally stored class id
                    dutyVehicle.setVehicleClassId(previousClassId);
                    // Saving the restored vehicle again undoes the earlier local write.
                    vehicleService.database.writeTransaction(new VehicleSaveTransaction(vehicleService.database, dutyVehicle, 0));
                    if (callback != null) {
                        callback.onError(msg);
                    }
                }

                @Override // com.mivaren.context.CompletionListener
                public void OnSuccess() {
                    DiagLog.r(DiagLog.j("SetCurrVehicle OK "), vehicleClassId, "VehicleService");
                    // This save goes through saveVehicle rather than the transaction used for the
                    // rollback.
                    vehicleService.database.saveVehicle(dutyVehicle);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }
}
