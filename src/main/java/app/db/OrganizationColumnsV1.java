/*
 * Projection used by OrganizationDao.findById; array positions 1 to 5 are the cursor indexes
 * readOrganization reads.
 */
package app.db;

import android.provider.BaseColumns;

public class OrganizationColumnsV1 implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "id", //1
            "name", //2
            "contactName", //3
            "contactPhone", //4
            "contactEmail", //5
    };
}
