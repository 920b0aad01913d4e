/*
 * Holds vehicle state for the app. Its static helpers read vehicle makes and the vehicle type from
 * JSON strings stored in MivarenPrefs under "keyVehicleMakes" and "keyVehicleType", needing only a
 * Context and no instance.
 */
package app.service;

import android.content.Context;

import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import app.util.AppUtils;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.datamodel.BWVehicleType;

import java.util.ArrayList;

public class VehicleStore implements AppService {
    /**
     * Declares no members.
     */
    public interface VehicleMarker {

    }

    public BWVehicleIdentity.List identities;
    public Context context;
    public PreferenceStore prefs;
    public DatabaseService database;

    public interface VehicleLookupListener {
        void onVehicle(BWVehicleIdentity vehicle);

        void onError(String msg);
    }

    public interface VehicleMakesListener {
        void onSuccess();

        void onError(String msg);
    }

    public static ArrayList<String> getVehicleMakes(Context context) {
        String json = ((MivarenPrefs) MivarenPrefs.getInstance(context)).prefs.getString("keyVehicleMakes", null);
        ArrayList<String> makes = AppUtils.fromJson2(json, ArrayList.class);

        // Whenever fromJson2 yields null, an empty list is returned instead, so callers never
        // receive null here.
        if (makes == null) {
            makes = new ArrayList<>();
        }

        return makes;
    }

    public static BWVehicleType getVehicleType(Context context) {
        String json = ((MivarenPrefs) MivarenPrefs.getInstance(context)).prefs.getString("keyVehicleType", null);

        // Unlike getVehicleMakes there is no fallback, so whatever fromJson2 returns, including
        // null, reaches the caller.
        return AppUtils.fromJson2(json, BWVehicleType.class);
    }


}
