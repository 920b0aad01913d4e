/*
 * Loads vehicle classes by id and region from the vehicleClass table and memoizes each result
 * under a soft reference. The key is the id and region joined with an underscore.
 * findByIdAndRegion consults the cache, queries on a miss or a cleared reference, and caches the
 * row it reads.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VehicleClassDao {

    public final Map<String, SoftReference<BWVehicleClass>> cache = new HashMap<>();

    public final BWVehicleClass readVehicleClass(Cursor cursor) {
        final String id = cursor.getString(1);
        final String regionId = cursor.getString(2);
        final int minWeight = cursor.getInt(3);
        final int maxWeight = cursor.getInt(4);
        final String regionLabel = cursor.getString(5);
        final String label = cursor.getString(6);

        return new BWVehicleClass(id, regionId, minWeight, maxWeight, regionLabel, label);
    }

    /**
     * Must produce the same format as the lookup key built in findByIdAndRegion; for example, id
     * "C1" with region "US" gives "C1_US".
     */
    public final String cacheKey(BWVehicleClass vehicleClass) {
        return vehicleClass.getId() + "_" + vehicleClass.getRegionId();
    }

    public BWVehicleClass findByIdAndRegion(SQLiteDatabase db, String vehicleClassId, String regionId) {
        BWVehicleClass vehicleClass = null;
        SoftReference<BWVehicleClass> sor = cache.get(vehicleClassId + "_" + regionId);
        if(sor != null) {
            vehicleClass = sor.get();
            if(vehicleClass != null)
                return vehicleClass;
        }

        Cursor cursor = db.query("vehicleClass", VehicleClassColumns.columns,
                "id = ? AND regionId = ?",
                new String[]{vehicleClassId, regionId}, null, null, null, "1");
        // When no row matches, null is returned and nothing is cached, so the next call queries
        // again.
        if (cursor.moveToFirst()) {
            vehicleClass = readVehicleClass(cursor);

            cache.put(cacheKey(vehicleClass), new SoftReference<>(vehicleClass));
        }
        cursor.close();

        return vehicleClass;
    }
}
