/*
 * Wraps an API callback for the user-account request and copies the returned account into the
 * owner's settings before passing the same account on to the wrapped callback. Failures are
 * forwarded to the wrapped callback unchanged.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.util.AppUtils;
import com.talvolia.datamodel.UserAccount;

public class UserAccountCallback implements ApiCallback {
    public final UserSession owner;
    public final ApiCallback delegate;

    public UserAccountCallback(UserSession owner, ApiCallback callback) {
        this.owner = owner;
        this.delegate = callback;
    }

    @Override // app.network.core.ApiCallback
    public void onFailure(ApiError error) {
        this.delegate.onFailure(error);
    }

    @Override // app.network.core.ApiCallback
    public void onSuccess(Object response) {
        UserAccount account = (UserAccount) response;
        String firstName = account.getFirstName();
        String lastName = account.getLastName();
        // Empty or null names are skipped, so a blank field in the response keeps the stored name.
        if (!AppUtils.isNullOrEmpty(firstName)) {
            this.owner.settings.setFirstName(firstName);
        }
        if (!AppUtils.isNullOrEmpty(lastName)) {
            this.owner.settings.setLastName(lastName);
        }
        app.core.UserSession settings = this.owner.settings;
        boolean customer = account.isCustomer();
        // Each flag is written to the store and to its field under the settings lock, so readers
        // that also lock on settings see both updates together.
        synchronized (settings) {
            settings.store.putBoolean("a_cdb", customer);
            settings.isCustomer = customer;
        }
        app.core.UserSession monitorSettings = this.owner.settings;
        boolean sdkMonitoring = account.isSdkMonitoring();
        synchronized (monitorSettings) {
            monitorSettings.store.putBoolean("a_mno", sdkMonitoring);
            monitorSettings.monitorDrive = sdkMonitoring;
        }
        // The wrapped callback is called only after all settings writes are done.
        this.delegate.onSuccess(account);
    }
}
