/*
 * Column projection for the organization table, including orgId and organization columns;
 * OrganizationDao queries with the V1 layout, whose positions differ.
 */
package app.db;

import android.provider.BaseColumns;

public class OrganizationColumns implements BaseColumns {
    public static final String[] columns = {
            _ID,
            "id", //1
            "orgId", //2
            "name", //3
            "organization", //4
            "contactName", //5
            "contactPhone", //6
            "contactEmail", //7
    };
}
