/*
 * Completion callback for setting the vehicle type remotely. On success the type's id, name and
 * version are saved in preferences under keyVehicleType, and then the optional callback is
 * notified; on failure only the error number is reported.
 */
package app.service;

import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class VehicleTypeSaveListener implements CompletionListener {
    public final VehicleStore.VehicleMakesListener callback;
    public final String typeId;
    public final String typeName;
    public final int typeVersion;
    public final VehicleStore vehicleService;

    public VehicleTypeSaveListener(VehicleStore vk, String id, String name, int ver, VehicleStore.VehicleMakesListener callback) {
        this.vehicleService = vk;
        this.typeId = id;
        this.typeName = name;
        this.typeVersion = ver;
        this.callback = callback;
    }

    @Override // com.mivaren.context.CompletionListener
    public void OnFail(int errno, String msg) {
        Diag.e("VehicleService", "setVehicleType KO");
        if (this.callback != null) {
            // The error is coded "19-" plus the number, e.g. errno 3 gives "19-3"; the message
            // text is dropped.
            this.callback.onError("19-" + String.valueOf(errno));
        }
    }

    @Override // com.mivaren.context.CompletionListener
    public void OnSuccess() {
        Diag.d("VehicleService", "setVehicleType OK");
        // The type is saved only after the server confirms, so a failed call leaves the stored
        // type as it was.
        PreferenceStore prefs = MivarenPrefs.getInstance(this.vehicleService.context);
        BWVehicleType type = new BWVehicleType(this.typeId, this.typeName, this.typeVersion);
        ((MivarenPrefs) prefs).putObject("keyVehicleType", type);
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }
}
