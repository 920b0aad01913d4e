/*
 * Handles a single vehicle identity lookup for VehicleStore. The first returned vehicle becomes a
 * BWVehicleIdentity for the given organization and replaces any cached identity with the same
 * external id and organization. The whole cached list is then written to preferences. The optional
 * callback receives that identity, or an error when nothing came back or the query failed.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import app.prefs.MivarenPrefs;
import app.log.DiagLog;

public class VehicleIdentityQueryHandler implements QueryHandler {

    public final VehicleStore owner;
    public final VehicleStore.VehicleLookupListener callback;
    public final String vehicleId;
    public final int orgId;

    public VehicleIdentityQueryHandler(VehicleStore owner, String vehicleId, int orgId, VehicleStore.VehicleLookupListener callback) {
        this.owner = owner;
        this.vehicleId = vehicleId;
        this.orgId = orgId;
        this.callback = callback;
    }

    @Override
    public void Result(Object queryResult) {
        ArrayList<IdentityVehicle> vehicles = (ArrayList<IdentityVehicle>) queryResult;
        BWVehicleIdentity result = null;
        // A null or empty reply leaves the cache and preferences untouched and leads to the "No
        // vehicle information" error.
        if (vehicles != null && vehicles.size() > 0) {
            result = new BWVehicleIdentity(vehicles.get(0), orgId);

            BWVehicleIdentity existing = null;
            for (BWVehicleIdentity item : owner.identities) {
                if (item.getExternalId().equals(result.getExternalId()) &&
                        item.getOrgId() == result.getOrgId()) {
                    existing = item;
                    break;
                }
            }
            // The first match is removed before the new identity is appended at the end, so a
            // repeated lookup of one vehicle replaces its entry instead of adding another.
            if (existing != null) {
                owner.identities.remove(existing);
            }
            owner.identities.add(result);
            ((MivarenPrefs) owner.prefs).putObject("keyVehicleIdentities_v3", owner.identities);
        }
        if (callback != null) {
            if (result != null) {
                callback.onVehicle(result);
            } else {
                callback.onError("No vehicle information");
            }
        }
    }

    @Override
    public void OnFail(int statusCode, String statusMessage) {
        String msg = DiagLog.builder("registerVehicleIdentity KO: ").append(vehicleId).toString();
        if (callback != null) {
            callback.onError(msg);
        }
    }

}
