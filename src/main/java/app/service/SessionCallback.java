/*
 * Clears the stored token when a session ends, and the stored password as well when the login was
 * invalid.
 */
package app.service;

import app.network.api.ApiClient;

public class SessionCallback implements ApiClient.SessionProvider {
    public final UserSession session;

    public SessionCallback(UserSession userSession) {
        this.session = userSession;
    }

    public void onFinished(boolean invalidLogin) {
        this.session.settings.clearToken();
        if (invalidLogin) {
            this.session.settings.clearPassword();
        }
    }
}
