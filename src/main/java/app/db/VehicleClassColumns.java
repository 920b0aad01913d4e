/*
 * Projection for vehicleClass; positions 1 to 6 are the cursor indexes
 * VehicleClassDao.readVehicleClass reads.
 */
package app.db;

import android.provider.BaseColumns;

public class VehicleClassColumns implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "id", //1
            "regionId", //2
            "minWeight", //3
            "maxWeight", //4
            "regionLabel", //5
            "label", //6
    };
}
