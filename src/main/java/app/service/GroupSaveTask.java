/*
 * Write transaction that upserts one group into the group table, keyed by group id. It refuses to
 * save a group whose organization cannot be found. It looks for an existing row first in the
 * soft-reference cache held by DatabaseService.activityDao, then in the table, and updates or
 * inserts to match. It refreshes the cache only when the write succeeds.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.GroupCache;
import app.db.OrganizationColumns;
import com.talvolia.datamodel.BWGroup;

import java.lang.ref.SoftReference;

public class GroupSaveTask implements DatabaseService.WriteTransaction {
    public final BWGroup group;

    public GroupSaveTask(DatabaseService service, BWGroup group) {
        this.group = group;
    }

    @Override
    public boolean execute() {
        // A group is saved only when its organization is found; otherwise nothing is written and
        // false is returned.
        boolean orgExists = DatabaseService.organizationDao.findById(DatabaseService.database, this.group.getOrgId()) != null;
        if (!orgExists) {
            return false;
        }
        GroupCache groupCache = DatabaseService.activityDao;
        SQLiteDatabase database = DatabaseService.database;
        BWGroup group = this.group;
        group.getName();
        ContentValues values = new ContentValues();
        values.put("id", String.valueOf(group.getId()));
        values.put("orgId", Integer.valueOf(group.getOrgId()));
        values.put("name", group.getName());
        values.put("organization", group.getOrganization());
        values.put("contactName", group.getContactName());
        values.put("contactPhone", group.getContactPhone());
        values.put("contactEmail", group.getContactEmail());
        int id = group.getId();
        // Look up the stored group in the cache first, then in the table
        SoftReference<BWGroup> reference = groupCache.cache.get(id);
        // The garbage collector may have cleared a soft reference, in which case get returns null
        // and the table is queried instead.
        BWGroup stored = reference != null ? reference.get() : null;
        if (stored == null) {
            // With limit "1" at most one row comes back; columns 1 to 7 are read by position, so
            // the order of OrganizationColumns.columns must match the BWGroup constructor's
            // arguments.
            Cursor cursor = database.query("groupTable", OrganizationColumns.columns, "id = ? ", new String[]{String.valueOf(id)}, null,
                    null, null, "1");
            if (cursor.moveToFirst()) {
                stored = new BWGroup(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7));
                // A row found in the table is cached, so later lookups for the same id skip the
                // query.
                groupCache.cache.put(stored.getId(), new SoftReference<>(stored));
            }
            cursor.close();
        }
        // An existing group is updated and counts as saved when at least one row changes; a new
        // one is inserted and counts as saved unless insert returns -1, which SQLiteDatabase uses
        // to signal failure.
        boolean saved = stored != null
                ? database.update("groupTable", values, "id = ?", new String[]{String.valueOf(group.getId())}) > 0
                : database.insert("groupTable", null, values) != -1L;
        // The cached entry is replaced with the new group only when the write succeeded.
        if (saved) groupCache.cache.put(group.getId(), new SoftReference<>(group));
        return saved;
    }
}
