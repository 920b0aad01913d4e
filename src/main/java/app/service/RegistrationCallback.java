/*
 * Finishes a sign-in once the account has loaded. On failure it clears the stored identity and the
 * user data, then reports the error. On success it stores the keep-signed-in choice under "a_dll",
 * caches the username, and reports success only after the theme has loaded.
 */
package app.service;

import app.core.UserSession;
import app.network.core.ApiError;

public class RegistrationCallback implements SessionManager.AccountCallback {

    public final AuthenticationHandler owner;

    public RegistrationCallback(AuthenticationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(ApiError error) {

        //clean up stored identity and user data

        this.owner.owner.clearIdentity();

        // Cleanup runs before the callback, so the caller already sees the cleared state when
        // onFail arrives.
        this.owner.owner.client.clearUserData();

        this.owner.callback.onFail(error);
    }

    @Override
    public void onSuccess() {

        UserSession session = this.owner.owner.session;
        boolean keepSignedIn = this.owner.keepSignedIn;

        synchronized (session) {
            session.store.putBoolean("a_dll", keepSignedIn);
            session.isDeviceLoggingEnabled = keepSignedIn;
        }

        this.owner.owner.session.addCachedAccount(this.owner.username);

        // The caller's onSuccess fires only from the theme's done() call, not directly from this
        // method.
        this.owner.owner.manager.loadTheme(new ThemeManager.DoneListener() {
            @Override
            public void done() {
                owner.callback.onSuccess();
            }
        });


    }


}
