/*
 * Background task that replaces the service's cached organization list with a freshly fetched one.
 * Holding a lock on that list, it queues a delete for each cached organization missing from the
 * fetch. It then clears the list, queues a save for every fetched item, adds it back and sorts the
 * list. The callback is notified only after the lock is released.
 */
package app.service;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Diag;
import com.mivaren.context.Organization;

import java.util.ArrayList;
import java.util.Collections;

import app.core.BackgroundExecutor;

public class OrganizationSyncCallback implements BackgroundExecutor.BackgroundTask {

    public final OrganizationService.FetchTask holder;
    public final ArrayList<Organization> organizations;
    public OrganizationSyncCallback(OrganizationService.FetchTask holder, ArrayList<Organization> organizations) {
        this.holder = holder;
        this.organizations = organizations;
    }

    @Override
    public void run() {
        // Code that also locks this list cannot observe it half cleared or unsorted.
        synchronized (holder.service.organizations) {
            for (BWOrganization org : holder.service.organizations) {
                boolean found = false;
                // Linear search for each cached item, so the cost grows with the cached count
                // times the fetched count.
                for (Organization fetched : organizations) {
                    if (fetched.Id() == org.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Diag.i("OrganizationService", "Delete Organization: " + org.getId());
                    holder.service.database.writeTransaction(new DeleteOrganizationTask(holder.service.database, org));
                }
            }
            holder.service.organizations.clear();
            for (Organization fetched : organizations) {
                BWOrganization item = new BWOrganization(fetched);
                holder.service.database.writeTransaction(new OrganizationSaver(holder.service.database, item));
                holder.service.organizations.add(item);
            }
            Collections.sort(holder.service.organizations, BWOrganization.COMPARATOR_ORG);
        }
        if (holder.callback != null) {
            holder.callback.onSuccess();
        }

    }
}
