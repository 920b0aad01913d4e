/*
 * Replaces the locally stored groups with a freshly fetched list, on a background thread. The
 * group table and cache are emptied first. Each group whose organization is already in the
 * database is then linked to it and saved, and groups with an unknown organization are dropped.
 * Finally the fetch callback's listener is told of success.
 */
package app.service;

import app.core.BackgroundExecutor;
import com.talvolia.datamodel.BWGroup;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Group;

import java.util.ArrayList;
import java.util.Iterator;

public class SaveGroupsTask implements BackgroundExecutor.BackgroundTask {
    public final OrganizationService.FetchGroupsCallback owner;
    public final ArrayList groups;

    public SaveGroupsTask(OrganizationService.FetchGroupsCallback fetchGroupsCallback, ArrayList groups2) {
        this.owner = fetchGroupsCallback;
        this.groups = groups2;
    }

    @Override
    public void run() {
        // Clearing first means that groups missing from the new list do not survive.
        this.owner.service.database.writeTransaction(new ClearGroupTableTask(this.owner.service.database));
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            Group group = (Group) it.next();
            BWOrganization organization = this.owner.service.database.getOrganization(group.OrgId());
            if (organization != null) {
                BWGroup bwGroup = new BWGroup(group);
                bwGroup.setBwOrganisation(organization);
                this.owner.service.database.writeTransaction(new GroupSaveTask(this.owner.service.database, bwGroup));
            }
        }
        OrganizationService.VoidCallback voidCallback = this.owner.callback;
        if (voidCallback != null) {
            // Success is reported whatever the individual write transactions returned.
            voidCallback.onSuccess();
        }
    }
}
