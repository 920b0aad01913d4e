/*
 * Second step of a chained update. When the earlier step succeeds, it sends the phone's number,
 * type, label and primary flag to FleetManager.SetMyIdentityPhone and passes that outcome on to
 * the wrapped callback. When the earlier step fails, it passes the failure on without contacting
 * FleetManager.
 */
package app.service;

import com.talvolia.datamodel.BWPhone;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

public class PhoneIdentityCallback implements OrganizationService.VoidCallback {
    public final BWPhone phone;
    public final OrganizationService.VoidCallback callback;

    public PhoneIdentityCallback(OrganizationService service, BWPhone phone, OrganizationService.VoidCallback callback) {
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        String number = phone.getPhone();
        com.mivaren.context.Phone.PhoneType type  = phone.getType();
        String label = phone.getLabel();
        boolean isPrimary = phone.isPrimary();

        FleetManager.SetMyIdentityPhone(number, type, label, isPrimary, new CompletionListener() {
            @Override
            public void OnSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void OnFail(int errorCode, String details) {
                // Only the details text reaches the wrapped callback; the error code is dropped.
                if (callback != null) {
                    callback.onFailure(details);
                }
            }
        });
    }

    @Override
    public void onFailure(String details) {
        if (callback != null) {
            callback.onFailure(details);
        }
    }
}
