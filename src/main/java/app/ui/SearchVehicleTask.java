/*
 * The debounced search step scheduled by AddVehicleToJobFragment.searchVehicles. When run, it asks
 * FleetManager for vehicle identities matching the query within the fragment's single
 * organisation, passing 1 and 50 as paging arguments. A PaginatedVehicleIdentityHandler receives
 * the results.
 */
package app.ui;

import app.service.PaginatedVehicleIdentityHandler;
import app.service.VehicleStore;

import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class SearchVehicleTask implements Runnable {
    public final WeakReference fragmentRef;
    public final String query;

    /**
     * The fragment argument itself is not stored; only the weak reference is kept.
     */
    public SearchVehicleTask(AddVehicleToJobFragment fragment, WeakReference fragmentRef, String query) {
        this.fragmentRef = fragmentRef;
        this.query = query;
    }

    @Override
    public void run() {

        AddVehicleToJobFragment fragment = (AddVehicleToJobFragment) this.fragmentRef.get();
        if (fragment == null) {
            return;
        }
        // Clearing searchRunnable records that no search is pending, so the next searchVehicles
        // call has nothing to cancel.
        fragment.searchRunnable = null;
        VehicleStore vehicleStore = fragment.getAccountManager();
        Objects.requireNonNull(vehicleStore);
        ArrayList<Integer> orgIds = new ArrayList<>();
        orgIds.add(fragment.orgId);
        FleetManager.SearchVehicleIdentity(query, orgIds, 1, 50,
                new PaginatedVehicleIdentityHandler(vehicleStore, new SearchResultCallback(this), fragment.orgId));

    }
}
