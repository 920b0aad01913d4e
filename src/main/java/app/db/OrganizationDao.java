/*
 * Loads organizations from organizationTable by id and keeps each loaded one in a map of soft
 * references. findById checks the map first and queries the database only when the entry is absent
 * or its referent was collected. readOrganization turns the current cursor row into a
 * BWOrganization.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class OrganizationDao {

    public final Map<Integer, SoftReference<BWOrganization>> cache = new HashMap<>();

    /**
     * Expects a cursor built with OrganizationColumnsV1.columns: it reads id at index 1 and name
     * through contactEmail at indexes 2 to 5.
     */
    public final BWOrganization readOrganization(Cursor cursor) {
        final int id = cursor.getInt(1);
        final String name = cursor.getString(2);
        final String contactName = cursor.getString(3);
        final String contactPhone = cursor.getString(4);
        final String contactEmail = cursor.getString(5);

        return new BWOrganization(id, name, contactName, contactPhone, contactEmail);
    }

    public BWOrganization findById(SQLiteDatabase db, int id) {
        BWOrganization organization = null;
        SoftReference<BWOrganization> sor = cache.get(id);
        if(sor != null) {
            organization = sor.get();
            if(organization != null)
                return organization;
        }

        Cursor cursor = db.query("organizationTable", OrganizationColumnsV1.columns,
                "id = ? ",
                new String[]{String.valueOf(id)}, null, null, null, "1");
        // With no matching row, organization stays null; that null is returned and nothing is
        // cached.
        if (cursor.moveToFirst()) {
            organization = readOrganization(cursor);

            cache.put(organization.getId(), new SoftReference<>(organization));
        }
        cursor.close();

        return organization;
    }
}
