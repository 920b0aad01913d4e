/*
 * Read transaction that loads every row of the organization table, ordered by name ascending, into
 * a list of BWOrganization. It caches each one in the organization DAO's soft-reference cache. The
 * list is returned through an unchecked generic cast, so the caller must expect an ArrayList of
 * organizations.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.OrganizationColumnsV1;
import app.db.OrganizationDao;
import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class OrganizationsLoader implements DatabaseService.ReadTransaction {
    public OrganizationsLoader(DatabaseService service) {
    }

    @Override
    public <T> T run() {
        OrganizationDao organizationDao = DatabaseService.organizationDao;
        SQLiteDatabase database = DatabaseService.database;
        ArrayList list = new ArrayList<>();
        Cursor cursor = database.query("organizationTable", OrganizationColumnsV1.columns, null, null, null, null, "name ASC");
        // On an empty table moveToFirst returns false, the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                BWOrganization organization = organizationDao.readOrganization(cursor);
                list.add(organization);
                organizationDao.cache.put(organization.getId(), new SoftReference<>(organization));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return (T) list;
    }
}
