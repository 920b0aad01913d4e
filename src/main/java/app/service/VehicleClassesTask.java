/*
 * Background task that saves each received vehicle class through the owning store's database
 * service and then tells the handler's listener, if any, that it succeeded.
 */
package app.service;

import app.core.BackgroundExecutor;
import com.talvolia.datamodel.BWVehicleClass;
import com.mivaren.context.VehicleClass;

import java.util.ArrayList;
import java.util.Iterator;

public class VehicleClassesTask implements BackgroundExecutor.BackgroundTask {
    public final VehicleClassesHandler owner;
    public final ArrayList<VehicleClass> vehicleClasses;

    public VehicleClassesTask(VehicleClassesHandler owner, ArrayList<VehicleClass> vehicleClasses) {
        this.owner = owner;
        this.vehicleClasses = vehicleClasses;
    }

    @Override
    public void run() {
        Iterator it = this.vehicleClasses.iterator();
        while (it.hasNext()) {
            VehicleClass vc = (VehicleClass) it.next();
            DatabaseService databaseService = this.owner.owner.database;
            // Each class gets its own write transaction; the result of writeTransaction is not
            // checked, so onSuccess below runs after the loop whatever each save returned.
            databaseService.writeTransaction(new VehicleClassSaver(databaseService, new BWVehicleClass(vc)));
        }
        if (this.owner.listener != null) {
            this.owner.listener.onSuccess();
        }
    }
}
