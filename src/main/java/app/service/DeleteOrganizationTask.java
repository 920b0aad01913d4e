/*
 * Write transaction that removes one organization from the organization DAO's cache and from the
 * organization table, and reports whether any row was deleted.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.db.OrganizationDao;
import com.talvolia.datamodel.BWOrganization;

public class DeleteOrganizationTask implements DatabaseService.WriteTransaction {
    public final BWOrganization organization;

    public DeleteOrganizationTask(DatabaseService service, BWOrganization organization) {
        this.organization = organization;
    }

    @Override
    public boolean execute() {
        OrganizationDao organizationDao = DatabaseService.organizationDao;
        SQLiteDatabase database = DatabaseService.database;
        BWOrganization organization = this.organization;
        // The cache entry is dropped even when no row matches, so no cached copy stays behind
        // after the delete.
        organizationDao.cache.remove(Integer.valueOf(organization.getId()));
        // Returns true only when at least one row with that id was removed; the id is bound as a
        // string argument.
        return database.delete("organizationTable", "id = ?", new String[]{String.valueOf(organization.getId())}) > 0;
    }
}
