/*
 * Handles the vehicle-makes query: results go to a VehicleMakesTask on the background executor,
 * and failures are logged and reported to the callback, if any, as an error string.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class VehicleMakesHandler implements QueryHandler {
    public final VehicleStore service;
    public final VehicleStore.VehicleMakesListener callback;

    public VehicleMakesHandler(VehicleStore service, VehicleStore.VehicleMakesListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void Result(Object result) {
        final ArrayList vm = (ArrayList) result;
        BackgroundExecutor.execute(new VehicleMakesTask(this, vm));
    }

    @Override
    public void OnFail(int error, String message) {
        DiagLog.logWithTag("GetVehicleMakes KO:", message, "VehicleService");
        if (this.callback != null) {
            // The message joins code 18 and the query error, so error 2 gives "18-2".
            this.callback.onError(String.valueOf(18) + "-" + String.valueOf(error));
        }
    }
}
