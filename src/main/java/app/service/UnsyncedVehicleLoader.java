/*
 * Database read transaction that returns each vehicle row with synced = 0 as an ArrayList, empty
 * when none match, and primes the vehicle DAO's cache with each vehicle.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicle;

import app.db.VehicleDao;
import app.db.VehicleColumns;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class UnsyncedVehicleLoader implements DatabaseService.ReadTransaction {

    public UnsyncedVehicleLoader(DatabaseService _dataService) {}

    @Override
    @SuppressWarnings("unchecked")
    public <T> T run() {
        // Uses the static DAO and database handle on DatabaseService, so the database must already
        // be open.
        VehicleDao dao = DatabaseService.vehicleDao;
        SQLiteDatabase dataService = DatabaseService.database;

        // read all vehicles that are not synced yet
        ArrayList vehicles = new ArrayList<>();
        Cursor cursor = dataService.query("ttVehicle", VehicleColumns.columns, "synced = 0", null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                BWVehicle vehicle = dao.readVehicle(cursor);
                vehicles.add(vehicle);
                // Held through a SoftReference keyed by vehicle id, so the collector may drop the
                // cache entry under memory pressure while the returned list still keeps the
                // vehicle.
                dao.cache.put(vehicle.getId(), new SoftReference<>(vehicle));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return (T) vehicles;
    }
}
