/*
 * Write task that inserts or updates one ttVehicle row keyed by the vehicle's uuid and keeps
 * VehicleDao's soft-reference cache in step. It reads the static database and DAO from
 * DatabaseService, so openDatabase must already have run. writeTransaction runs it under the write
 * lock and commits only when execute returns true.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleColumns;
import app.db.VehicleDao;

import com.talvolia.datamodel.BWVehicle;

import java.lang.ref.SoftReference;
import java.util.UUID;

public class VehicleSaveTransaction implements DatabaseService.WriteTransaction {
    public final BWVehicle vehicle;
    public final int synced;

    /**
     * The DatabaseService argument is not stored; synced2 becomes the row's synced value.
     */
    public VehicleSaveTransaction(DatabaseService databaseService, BWVehicle vehicle, int synced2) {
        this.vehicle = vehicle;
        this.synced = synced2;
    }

    @Override
    public boolean execute() {
        VehicleDao vehicleDao = DatabaseService.vehicleDao;
        SQLiteDatabase database = DatabaseService.database;
        String message = "saveOrUpdate " + this.vehicle.getId();
        ContentValues values = new ContentValues();
        values.put("uuid", String.valueOf(this.vehicle.getId()));
        values.put("vehicleClassId", this.vehicle.getVehicleClassId());
        values.put("label", this.vehicle.getLabel());
        values.put("isActive", Boolean.valueOf(this.vehicle.isActive()));
        values.put("isDefault", Boolean.valueOf(this.vehicle.isDefault()));
        values.put("synced", Integer.valueOf(this.synced));
        UUID id = this.vehicle.getId();
        // A missing entry and a cleared soft reference both count as a miss.
        SoftReference<BWVehicle> reference = vehicleDao.cache.get(id);
        BWVehicle existing = reference != null ? reference.get() : null;
        if (existing == null) {
            // Not cached: look the stored row up to choose between update and insert
            Cursor cursor = database.query("ttVehicle", VehicleColumns.columns, "uuid = ? ", new String[]{String.valueOf(id)},
                    null, null, null, "1");
            if (cursor.moveToFirst()) {
                existing = vehicleDao.readVehicle(cursor);
                vehicleDao.cache.put(existing.getId(), new SoftReference<>(existing));
            }
            cursor.close();
        }
        boolean saved;
        // An update touching no row, or an insert returning -1, counts as failure, so
        // writeTransaction rolls back and the cache keeps its old entry.
        if (existing != null) {
            saved = database.update("ttVehicle", values, "uuid = ?", new String[]{String.valueOf(this.vehicle.getId())}) > 0;
        } else {
            saved = database.insert("ttVehicle", null, values) != -1L;
        }
        // The given object replaces the cache entry only when the write succeeded.
        if (saved) {
            vehicleDao.cache.put(this.vehicle.getId(), new SoftReference<>(this.vehicle));
        }
        return saved;
    }
}
