/*
 * Stores the token from a successful authentication in the session settings and reports success
 * with a null result.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import com.talvolia.datamodel.Authentication;

public class TokenSaveCallback implements ApiCallback {
    public final ApiCallback callback;
    public final UserSession owner;

    public TokenSaveCallback(UserSession userSession, ApiCallback apiCallback) {
        this.owner = userSession;
        this.callback = apiCallback;
    }

    @Override
    public void onSuccess(Object result) {
        this.owner.settings.setToken(((Authentication) result).getToken());
        this.callback.onSuccess((Object) null);
    }

    @Override
    public void onFailure(ApiError error) {
        // Only error code 400 fails the caller. Any other code, such as 500, is reported as
        // success with a null result and no token saved.
        if (error.code == 400) {
            this.callback.onFailure(error);
        } else {
            this.callback.onSuccess((Object) null);
        }
    }
}
