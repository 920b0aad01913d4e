/*
 * Runs off the main thread with the vehicles a vehicle query returned. Each one is wrapped,
 * written to the local database and checked for on-duty status. If none is on duty, including when
 * the list is empty, it builds a placeholder on-duty vehicle and asks the fleet manager to make it
 * current. AddOnDutyVehicleListener then saves that vehicle and reports through a listener that
 * forwards to the query handler's callback. Otherwise the callback gets success at once.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.util.AppUtils;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Vehicle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class AddOnDutyVehicleTask implements BackgroundExecutor.BackgroundTask {
    public final QueryVehiclesHandler owner;
    public final ArrayList vehicles;

    public AddOnDutyVehicleTask(QueryVehiclesHandler handler, ArrayList vehicles) {
        this.owner = handler;
        this.vehicles = vehicles;
    }

    @Override
    public void run() {
        // Becomes true once any returned vehicle is on duty, and stays false for an empty list.
        boolean onDuty = false;
        Iterator it = this.vehicles.iterator();
        while (it.hasNext()) {
            BWVehicle bwVehicle = new BWVehicle((Vehicle) it.next());
            onDuty |= bwVehicle.isOnDuty();
            // Every returned vehicle is saved, on duty or not, before the code decides whether a
            // placeholder is needed.
            this.owner.owner.database.writeTransaction(new VehicleSaveTransaction(this.owner.owner.database, bwVehicle, 1));
        }
        if (!onDuty) {
            VehicleStore vehicleStore = this.owner.owner;
            VehicleStore.VehicleMakesListener listener = new VehicleStore.VehicleMakesListener() {
                @Override
                public void onError(String reason) {
                    VehicleStore.VehicleMakesListener vehicleMakesListener = AddOnDutyVehicleTask.this.owner.callback;
                    if (vehicleMakesListener != null) {
                        vehicleMakesListener.onError(reason);
                    }
                }

                @Override
                public void onSuccess() {
                    VehicleStore.VehicleMakesListener vehicleMakesListener = AddOnDutyVehicleTask.this.owner.callback;
                    if (vehicleMakesListener != null) {
                        vehicleMakesListener.onSuccess();
                    }
                }
            };
            String defaultClass = AppUtils.getMetaString(vehicleStore.context, "vehicle.class.default");
            // A null or empty metadata value, for example "", falls back to CLASS0.
            String vehicleClass = defaultClass == null || defaultClass.isEmpty() ? "CLASS0" : defaultClass;
            // Each run makes a fresh random UUID, so every placeholder gets a distinct id.
            BWVehicle onDutyVehicle = new BWVehicle(UUID.randomUUID(), "onDutyVehicle", vehicleClass, true, true, 0);
            Diag.d("VehicleService", "addOnDutyVehicle...");
            FleetManager.SetCurrVehicle(onDutyVehicle.vehicle(), new AddOnDutyVehicleListener(vehicleStore, onDutyVehicle, listener));
            // Returning here leaves the success report to the fleet call's listener instead of the
            // code below.
            return;
        }
        VehicleStore.VehicleMakesListener vehicleMakesListener = this.owner.callback;
        if (vehicleMakesListener != null) {
            vehicleMakesListener.onSuccess();
        }
    }
}
