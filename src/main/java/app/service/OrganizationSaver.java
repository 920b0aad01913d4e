package app.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.OrganizationDao;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;

/**
 * Write transaction that updates the organization's row if one exists, otherwise inserts it.
 */
public class OrganizationSaver implements DatabaseService.WriteTransaction {
    public final BWOrganization org;

    /**
     * The db argument is not kept; save() uses the static database and DAO.
     */
    public OrganizationSaver(DatabaseService db, BWOrganization org) {
        this.org = org;
    }

    @Override
    public boolean execute() {
        OrganizationDao dao = DatabaseService.organizationDao;
        SQLiteDatabase database = DatabaseService.database;
        BWOrganization org = this.org;
        org.getName();
        ContentValues values = new ContentValues();
        values.put("id", String.valueOf(org.getId()));
        values.put("name", org.getName());
        values.put("contactName", org.getContactName());
        values.put("contactPhone", org.getContactPhone());
        values.put("contactEmail", org.getContactEmail());
        // update an existing row, otherwise insert a new one
        boolean saved = dao.findById(database, org.getId()) != null
                ? database.update("organizationTable", values, "id = ?", new String[]{String.valueOf(org.getId())}) > 0
                : database.insert("organizationTable", null, values) != -1L;
        // The cache entry is replaced only when the write succeeds. A soft reference lets the
        // collector drop it under memory pressure.
        if (saved) {
            dao.cache.put(org.getId(), new SoftReference<>(org));
        }
        return saved;
    }
}
