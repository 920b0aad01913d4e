/*
 * When registration succeeds, stores the device-logging choice both in the persistent store under
 * "a_dll" and in the in-memory session, and adds the username to the cached accounts. It then
 * loads the account through AccountCallbackAdapter, so the caller hears of success only after that
 * load. A failed registration goes straight to the callback's onFail.
 */
package app.service;

import app.core.UserSession;
import app.network.core.ApiCallback;
import app.network.core.ApiError;

import com.talvolia.datamodel.Authentication;

/*
    Adapter for application authentication callbacks that loads account information as well
 */

public class RegisterSuccessCallback implements ApiCallback {

    public final SessionManager manager;
    public final boolean deviceLogging;
    public final String username;
    public final SessionManager.RegisterCallback callback;


    public RegisterSuccessCallback(SessionManager manager, boolean deviceLogging, String username, SessionManager.RegisterCallback callback) {
        this.manager = manager;
        this.deviceLogging = deviceLogging;
        this.username = username;
        this.callback = callback;
    }




    public void onSuccess(Object result) {

        Authentication auth = (Authentication) result;

        UserSession session = manager.session;

        // Both writes happen under the session lock, so readers that lock the same object see the
        // stored value and the field agree.
        synchronized (session) {
            session.store.putBoolean("a_dll", deviceLogging);
            session.isDeviceLoggingEnabled = deviceLogging;
        }

        manager.session.addCachedAccount(username);

        // The adapter is given this object so it can reach the caller's RegisterCallback once the
        // account load finishes.
        manager.loadAccount(new AccountCallbackAdapter(this));

    }

    @Override
    public void onFailure(ApiError error) {

        callback.onFail(error);
    }
}
