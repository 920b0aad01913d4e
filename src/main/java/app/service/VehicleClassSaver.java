/*
 * Writes one vehicle class to the vehicleClass table, keyed by the pair of id and regionId. It
 * updates the row if one exists, otherwise inserts a new row. It then refreshes the DAO cache and
 * reports whether the write took effect.
 */
package app.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleClassDao;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;

public class VehicleClassSaver implements DatabaseService.WriteTransaction {

    public final BWVehicleClass vehicleClass;

    public VehicleClassSaver(DatabaseService owner, BWVehicleClass bwvc) {
        // The object is held, not copied, so the values written are its values at the time execute
        // runs.
        vehicleClass = bwvc;
    }

    @Override
    public boolean execute() {

        VehicleClassDao vehicleClassDao = DatabaseService.vehicleClassDao;
        SQLiteDatabase database = DatabaseService.database;

        // The row is matched by id and regionId together, so the same id in two regions gives two
        // separate rows.
        ContentValues values = new ContentValues();
        values.put("id", vehicleClass.getId());
        values.put("regionId", vehicleClass.getRegionId());
        values.put("minWeight", Integer.valueOf(vehicleClass.getMinWeight()));
        values.put("maxWeight", Integer.valueOf(vehicleClass.getMaxWeight()));
        values.put("regionLabel", vehicleClass.getRegionLabel());
        values.put("label", vehicleClass.getLabel());

        //update the existing row, otherwise insert a new one
        boolean saved = vehicleClassDao.findByIdAndRegion(database, vehicleClass.getId(), vehicleClass.getRegionId()) != null
                ? database.update("vehicleClass", values, "id = ? AND regionId = ? ",
                new String[]{String.valueOf(vehicleClass.getId()), String.valueOf(vehicleClass.getRegionId())}) > 0
                : database.insert("vehicleClass", null, values) != -1L;

        // The cache entry is replaced only when the write succeeded, and is held softly so memory
        // pressure can drop it.
        if (saved) {
            vehicleClassDao.cache.put(vehicleClassDao.cacheKey(vehicleClass), new SoftReference<>(vehicleClass));
        }

        // True when the update changed at least one row, or when the insert returned a row id
        // other than -1. For example, an update that matches 0 rows returns false and leaves the
        // cache untouched.
        return saved;

    }
}
