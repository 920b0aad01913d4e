/*
 * Vehicle column projection; positions 1 to 6 are the indexes VehicleDao.readVehicle reads.
 */
package app.db;

import android.provider.BaseColumns;

public class VehicleColumns implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "uuid", //1
            "vehicleClassId", //2
            "label", //3
            "isActive", //4
            "isDefault", //5
            "synced", //6
    };
}
