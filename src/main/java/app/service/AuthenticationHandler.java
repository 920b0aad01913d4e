/*
 * Handles the result of a sign-in API call for SessionManager. A failure goes straight to the
 * caller's AuthCallback. On success the result is cast to Authentication and the owner loads the
 * account, with a RegistrationCallback wrapping this handler.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;

import com.talvolia.datamodel.Authentication;

public class AuthenticationHandler implements ApiCallback {
    public final SessionManager owner;
    public final boolean keepSignedIn;
    public final String username;
    public final SessionManager.AuthCallback callback;

    public AuthenticationHandler(SessionManager sessionManager, boolean keepSignedIn, String username, SessionManager.AuthCallback callback) {
        this.owner = sessionManager;
        this.keepSignedIn = keepSignedIn;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onFailure(ApiError error) {
        // The callback is not null-checked here, so it must be supplied.
        callback.onFail(error);
    }

    @Override
    public void onSuccess(Object object) {
        final Authentication authentication = (Authentication)object;
        owner.loadAccount(new RegistrationCallback(this));
    }
}
