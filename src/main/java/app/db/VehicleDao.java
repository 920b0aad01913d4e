/*
 * Maps a vehicle cursor row to a BWVehicle and declares a UUID-keyed map of soft references to
 * vehicles.
 */
package app.db;

import android.database.Cursor;

import com.talvolia.datamodel.BWVehicle;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VehicleDao {

    public final Map<UUID, SoftReference<BWVehicle>> cache = new HashMap<>();

    public final BWVehicle readVehicle(Cursor cursor) {
        final UUID uuid = UUID.fromString(cursor.getString(1));
        final String label = cursor.getString(3);
        final String vehicleClassId = cursor.getString(2);
        // Here any non-zero value counts as true for isActive and isDefault, not just 1.
        final boolean isActive = cursor.getInt(4) != 0;
        final boolean isDefault = cursor.getInt(5) != 0;
        final int synced = cursor.getInt(6);

        return new BWVehicle(uuid, label, vehicleClassId, isActive, isDefault, synced);
    }
}
