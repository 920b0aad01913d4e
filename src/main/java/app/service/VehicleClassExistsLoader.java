/*
 * Read transaction that answers whether any vehicle class exists. It returns Boolean.TRUE at once
 * when the DAO cache is non-empty, and only otherwise counts the rows of the vehicleClass table.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleClassDao;

public class VehicleClassExistsLoader implements DatabaseService.ReadTransaction {
    public VehicleClassExistsLoader(DatabaseService _database) {}

    @Override
    @SuppressWarnings("unchecked")
    public <T> T run() {
        VehicleClassDao dao = DatabaseService.vehicleClassDao;
        SQLiteDatabase dataService = DatabaseService.database;

        boolean exists = dao.cache.size() > 0;
        if (exists) {
            return (T) Boolean.TRUE;
        }

        // nothing cached: check the table itself
        Cursor cursor = dataService.rawQuery("SELECT  * FROM vehicleClass", null);
        // An empty table gives a count of 0 and therefore FALSE.
        exists = cursor.getCount() > 0;
        cursor.close();
        return (T) (exists ? Boolean.TRUE : Boolean.FALSE);
    }
}
