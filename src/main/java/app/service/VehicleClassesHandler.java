/*
 * Handles the vehicle-classes query: results are handed to a VehicleClassesTask on the background
 * executor, and failures are logged and reported to the listener, if any, as an error string.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class VehicleClassesHandler implements QueryHandler {
    public final VehicleStore.VehicleMakesListener listener;
    public final VehicleStore owner;

    public VehicleClassesHandler(VehicleStore owner, VehicleStore.VehicleMakesListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void Result(Object result) {
        ArrayList vc = (ArrayList) result;
        BackgroundExecutor.execute(new VehicleClassesTask(this, vc));
    }

    @Override
    public void OnFail(int error, String message) {
        DiagLog.logWithTag("QueryVehicleClasses KO:", message, "VehicleService");
        if (this.listener != null) {
            // The message joins code 5 and the query error, so error 404 gives "5-404".
            this.listener.onError(String.valueOf(5) + "-" + String.valueOf(error));
        }
    }
}
