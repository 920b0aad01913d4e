package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils;

import com.mivaren.context.Diag;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Rebuilds vehicleClass and then every other table; on IllegalStateException it logs and
     * repeats the whole sequence once, and a second failure is logged and rethrown.
     */
    public void recreateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Recreate the vehicle class table.
            db.execSQL("DROP TABLE IF EXISTS vehicleClass");
            AppUtils.createVehicleClassTable(db);

            dropAllTables(db, oldVersion, newVersion);
        } catch(IllegalStateException e) {
            Diag.ThrowableString("IllegalStateException", e);
            try {
                // Recreate the vehicle class table.
                db.execSQL("DROP TABLE IF EXISTS vehicleClass");
                AppUtils.createVehicleClassTable(db);

                dropAllTables(db, oldVersion, newVersion);
            } catch(IllegalStateException e2) {
                Diag.ThrowableString("IllegalStateException", e2);
                throw e2;
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Drops and recreates every table except vehicleClass, discarding all stored rows; IF EXISTS
     * keeps a missing table from raising an error.
     */
    public void dropAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate the ttTrip table.
        db.execSQL("DROP TABLE IF EXISTS ttTrip");
        AppUtils.createTripTable(db);

        // Drop and recreate the ttVehicle table.
        db.execSQL("DROP TABLE IF EXISTS ttVehicle");
        AppUtils.createVehicleTable(db);

        // Drop and recreate the schedule table.
        db.execSQL("DROP TABLE IF EXISTS schedule");
        AppUtils.createScheduleTable(db);

        db.execSQL("DROP TABLE IF EXISTS scheduleEntry");
        AppUtils.createScheduleEntryTable(db);

        // Drop and recreate the groupTable.
        db.execSQL("DROP TABLE IF EXISTS groupTable");
        AppUtils.createGroupTable(db);

        db.execSQL("DROP TABLE IF EXISTS organizationTable");
        AppUtils.createOrganizationTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create all the tables that we need.
        AppUtils.createTripTable(db);
        AppUtils.createVehicleTable(db);
        AppUtils.createVehicleClassTable(db);
        AppUtils.createScheduleTable(db);
        AppUtils.createScheduleEntryTable(db);
        AppUtils.createGroupTable(db);
        AppUtils.createOrganizationTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do one thing to all versions during upgrade, make sure that we always have a vehicle class table.
        db.execSQL("DROP TABLE IF EXISTS vehicleClass");
        AppUtils.createVehicleClassTable(db);

        // Recreate the remaining tables.
        dropAllTables(db, oldVersion, newVersion);
    }
}
