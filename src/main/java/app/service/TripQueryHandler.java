/*
 * Query handler whose integer result, or failure, is shown on the address screen through runnables
 * that run only while that activity is alive.
 */
package app.service;

import app.fleet.ui.AddAddressCallback;
import app.fleet.ui.AddressResultRunnable;
import app.fleet.ui.AddressStatusRunnable;
import com.mivaren.context.QueryHandler;

/**
 * Passes a count result to the address screen. The callback must be an AddAddressCallback.
 */
public class TripQueryHandler implements QueryHandler {
    public final OrganizationService.ResultCallback callback;

    public TripQueryHandler(OrganizationService organizationService, OrganizationService.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    /**
     * The failure code and message are dropped, so the screen only learns that the query failed.
     */
    public void OnFail(int i, String str) {
        OrganizationService.ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            AddAddressCallback queryCallback = (AddAddressCallback) resultCallback;
            queryCallback.addressActivity.runIfAlive(new AddressStatusRunnable(queryCallback));
        }
    }

    public void Result(Object obj) {
        Integer num = (Integer) obj;
        OrganizationService.ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            // The result is unboxed, so a null result throws; a null callback ignores both
            // outcomes.
            int intValue = num;
            AddAddressCallback queryCallback = (AddAddressCallback) resultCallback;
            queryCallback.addressActivity.runIfAlive(new AddressResultRunnable(queryCallback, intValue));
        }
    }
}
