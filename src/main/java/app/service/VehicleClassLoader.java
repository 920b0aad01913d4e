/*
 * Reads every row of the vehicleClass table through the DAO's row reader, caches each class under
 * the DAO's key as a soft reference, and returns the list as the caller's generic type. It uses
 * the static database and DAO held by DatabaseService.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleClassColumns;
import app.db.VehicleClassDao;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class VehicleClassLoader implements DatabaseService.ReadTransaction {

    /**
     * The owner argument is not kept.
     */
    public VehicleClassLoader(DatabaseService owner) {
    }

    @Override
    public <T> T run() {

        VehicleClassDao vehicleClassDao = DatabaseService.vehicleClassDao;
        SQLiteDatabase database = DatabaseService.database;

        ArrayList<BWVehicleClass> vehicleClasses = new ArrayList<>();

        Cursor cursor = database.query("vehicleClass", VehicleClassColumns.columns,
                null, null, null, null, null);

        // For an empty table moveToFirst is false, so an empty list is returned and the cache is
        // left as it was.
        if (cursor.moveToFirst()) {
            do {
                BWVehicleClass vehicleClass = vehicleClassDao.readVehicleClass(cursor);
                vehicleClasses.add(vehicleClass);
                vehicleClassDao.cache.put(vehicleClassDao.cacheKey(vehicleClass),
                        new SoftReference<>(vehicleClass));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Unchecked cast: the caller must expect an ArrayList of BWVehicleClass, or a
        // ClassCastException surfaces where the result is used.
        return (T) vehicleClasses;
    }
}
