/*
 * Receives the vehicle query result and passes the list to AddOnDutyVehicleTask on the background
 * executor, which saves the vehicles and reports to this handler's callback. A failed query is
 * logged and reported as a coded error.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class QueryVehiclesHandler implements QueryHandler {
    public final VehicleStore.VehicleMakesListener callback;
    public final VehicleStore owner;

    public QueryVehiclesHandler(VehicleStore vehicleStore, VehicleStore.VehicleMakesListener listener) {
        this.owner = vehicleStore;
        this.callback = listener;
    }

    @Override
    public void Result(Object result) {
        ArrayList vehicles = (ArrayList) result;
        BackgroundExecutor.execute(new AddOnDutyVehicleTask(this, vehicles));
    }

    @Override
    public void OnFail(int errCode, String reason) {
        DiagLog.logConcat("QueryVehicles KO:", reason, "VehicleService");
        VehicleStore.VehicleMakesListener vehicleMakesListener = this.callback;
        if (vehicleMakesListener != null) {
            // errCode 2 reaches the caller as "6-2".
            vehicleMakesListener.onError(6 + "-" + errCode);
        }
    }
}
