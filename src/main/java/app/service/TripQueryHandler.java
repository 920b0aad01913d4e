package app.service;

import app.fleet.ui.AddressQueryCallback;
import app.fleet.ui.AddressResultRunnable;
import app.fleet.ui.AddressStatusRunnable;
import com.mivaren.context.QueryHandler;

/**
 * Passes a count result to the address screen. The callback must be an AddressQueryCallback.
 */
public class TripQueryHandler implements QueryHandler {
    public final OrganizationService.CountCallback callback;

    public TripQueryHandler(OrganizationService organizationService, OrganizationService.CountCallback resultCallback) {
        this.callback = resultCallback;
    }

    /**
     * The error code and message are dropped; only a status update is posted.
     */
    public void OnFail(int i, String str) {
        OrganizationService.CountCallback resultCallback = this.callback;
        if (resultCallback != null) {
            AddressQueryCallback queryCallback = (AddressQueryCallback) resultCallback;
            queryCallback.activity.runIfAlive(new AddressStatusRunnable(queryCallback));
        }
    }

    public void Result(Object obj) {
        // The result must be an Integer; a null result throws on unboxing.
        Integer num = (Integer) obj;
        OrganizationService.CountCallback resultCallback = this.callback;
        if (resultCallback != null) {
            int intValue = num;
            AddressQueryCallback queryCallback = (AddressQueryCallback) resultCallback;
            queryCallback.activity.runIfAlive(new AddressResultRunnable(queryCallback, intValue));
        }
    }
}
