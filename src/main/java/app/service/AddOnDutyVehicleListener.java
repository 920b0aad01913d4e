/*
 * Makes a placeholder vehicle the current one. When the fleet call succeeds, the vehicle is saved
 * to the owning store's database and the caller is told; when it fails, the caller gets a coded
 * error string.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class AddOnDutyVehicleListener implements CompletionListener {
    public final VehicleStore.VehicleMakesListener callback;
    public final VehicleStore owner;
    public final BWVehicle vehicle;

    public AddOnDutyVehicleListener(VehicleStore vehicleStore, BWVehicle onDutyVehicle, VehicleStore.VehicleMakesListener listener) {
        this.owner = vehicleStore;
        this.vehicle = onDutyVehicle;
        this.callback = listener;
    }

    @Override
    public void OnSuccess() {
        Diag.d("VehicleService", "addOnDutyVehicle OK");
        // The placeholder is written locally only here, after the fleet call has confirmed it.
        this.owner.database.saveVehicle(this.vehicle);
        VehicleStore.VehicleMakesListener vehicleMakesListener = this.callback;
        if (vehicleMakesListener != null) {
            vehicleMakesListener.onSuccess();
        }
    }

    @Override
    public void OnFail(int errCode, String reason) {
        Diag.e("VehicleService", "addOnDutyVehicle KO");
        VehicleStore.VehicleMakesListener vehicleMakesListener = this.callback;
        if (vehicleMakesListener != null) {
            // The error code gets a 7 prefix, so errCode 500 reaches the caller as "7-500".
            vehicleMakesListener.onError(7 + "-" + errCode);
        }
    }
}
