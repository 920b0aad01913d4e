/*
 * Handles one page of a paginated vehicle identity search and posts the outcome to the
 * AddVehicleToJobFragment that started it. The marker callback is cast to a SearchResultCallback,
 * whose search task holds a reference to the fragment. A failure posts a reset. A result posts the
 * page converted to BWVehicleIdentity objects tagged with orgId. When the fragment reference
 * yields null, nothing is posted.
 */
package app.service;

import app.ui.AddVehicleToJobFragment;
import app.ui.ListUpdateRunnable;
import app.ui.ResultResetRunnable;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public class PaginatedVehicleIdentityHandler implements PaginatedQueryHandler {

    public final int orgId;
    public final VehicleStore.VehicleMarker callback;

    public PaginatedVehicleIdentityHandler(VehicleStore owner, VehicleStore.VehicleMarker callback, int orgId) {
        this.callback = callback;
        this.orgId = orgId;
    }

    @Override
    public void OnFail(int statusCode, String statusMessage) {
        if (callback != null) {
            app.ui.SearchResultCallback postback = (app.ui.SearchResultCallback) callback;
            AddVehicleToJobFragment f = (AddVehicleToJobFragment) postback.searchTask.fragmentRef.get();
            if (f != null) {
                f.postToActivity(new ResultResetRunnable(postback));
            }
        }
    }

    @Override
    public void Result(int pageNo, int itemsPerPage, int totalItems, Object queryResult) {
        // Page number, page size and total count are not used; only this page's items are
        // converted.
        ArrayList<IdentityVehicle> vehicles = (ArrayList<IdentityVehicle>) queryResult;
        if (callback != null) {
            ArrayList<BWVehicleIdentity> result = new ArrayList<>();
            for (IdentityVehicle item : vehicles) {
                BWVehicleIdentity bwi = new BWVehicleIdentity(item, orgId);
                result.add(bwi);
            }
            app.ui.SearchResultCallback postback = (app.ui.SearchResultCallback) callback;
            AddVehicleToJobFragment f = (AddVehicleToJobFragment) postback.searchTask.fragmentRef.get();
            // When the reference yields null, the converted list is simply dropped.
            if (f != null) {
                f.postToActivity(new ListUpdateRunnable(postback, result));
            }
        }
    }
}
