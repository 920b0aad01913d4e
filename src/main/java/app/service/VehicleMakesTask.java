/*
 * Background task that stores the names of the received vehicle makes in MivarenPrefs under
 * keyVehicleMakes, replacing the earlier list. It then reports success to the handler's callback,
 * if there is one.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.prefs.MivarenPrefs;
import com.mivaren.context.VehicleMake;

import java.util.ArrayList;
import java.util.Iterator;

public class VehicleMakesTask implements BackgroundExecutor.BackgroundTask {
    public final ArrayList makes;
    public final VehicleMakesHandler owner;

    public VehicleMakesTask(VehicleMakesHandler vehicleMakesHandler, ArrayList arrayList) {
        this.owner = vehicleMakesHandler;
        this.makes = arrayList;
    }

    public void run() {
        // Only each make's Make() string is kept, and an empty input stores an empty list.
        ArrayList arrayList = new ArrayList();
        Iterator it = this.makes.iterator();
        while (it.hasNext()) {
            arrayList.add(((VehicleMake) it.next()).Make());
        }
        ((MivarenPrefs) MivarenPrefs.getInstance(this.owner.service.context)).putObject("keyVehicleMakes", arrayList);
        VehicleStore.VehicleMakesListener vehicleMakesListener = this.owner.callback;
        if (vehicleMakesListener != null) {
            vehicleMakesListener.onSuccess();
        }
    }
}
