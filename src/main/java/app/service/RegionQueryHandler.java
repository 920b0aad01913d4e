/*
 * Picks a default region from the region list returned by the query and reports the outcome to an
 * optional listener. A region matching the device's country wins, otherwise US. Only a
 * two-character id is saved, both in the region store's defaultRegion and in preferences under
 * keyDefaultRegion.
 */
package app.service;

import app.log.DiagLog;
import app.prefs.MivarenPrefs;
import com.talvolia.datamodel.BWRegion;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Region;

import java.util.ArrayList;
import java.util.Locale;

public class RegionQueryHandler implements QueryHandler {
    public final RegionSettings.RegionListener callback;
    public final RegionSettings regionStore;

    public RegionQueryHandler(RegionSettings store, RegionSettings.RegionListener callback) {
        this.regionStore = store;
        this.callback = callback;
    }

    @Override
    public void OnFail(int errorCode, String queryId) {
        Diag.d("RegionService", "GetRegions KO: " + errorCode + " " + queryId);
        if (callback != null) {
            // A failure is reported as "4-" plus the code, e.g. code 500 gives "4-500".
            callback.onError("4" + "-" + String.valueOf(errorCode));
        }
    }

    @Override
    public void Result(Object queryResult) {
        ArrayList<Region> regionList = (ArrayList<Region>) queryResult;
        BWRegion rgfromMF = null;
        String userCountry = Locale.getDefault().getCountry();
        // Prefer the device's country, falling back to US
        for (Region rg : regionList) {
            String regionId = rg.Id();
            // The US match is case-sensitive and does not stop the loop, so a later country match
            // replaces it.
            if (regionId.equals("US")) {
                rgfromMF = new BWRegion(rg);
            }
            // Example: with regions FR, US, DE and device country "de", US is taken first, then
            // DE, and the loop stops; with country CA, US is kept.
            if (regionId.equalsIgnoreCase(userCountry)) {
                rgfromMF = new BWRegion(rg);
                break;
            }
        }
        if (rgfromMF != null) {
            // A region with an id of another length is not stored, yet the listener still gets
            // onSuccess.
            if (rgfromMF.getId().length() == 2) {
                Diag.d("RegionService", DiagLog.j("set default: ").append(rgfromMF.getLabel()).toString());
                regionStore.defaultRegion = rgfromMF;
                ((MivarenPrefs) regionStore.prefs).putObject("keyDefaultRegion", rgfromMF);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (callback != null) {
            // Reached when neither US nor the device country is in the list, including when the
            // list is empty.
            callback.onError("4" + "/?");
        }
    }
}
