/*
 * Wraps a login callback. On success it accepts the authentication only when no consumer id is
 * stored or the stored id matches. It then writes credentials, the consumer id, the push token and
 * the optional group and org ids into the session settings before passing the result on. A
 * mismatching id becomes an already-logged-in error, and failures are forwarded unchanged.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.util.AppUtils;
import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.RegisterRequest;

public class LoginCallback implements ApiCallback<Authentication> {
    public final ApiCallback<Authentication> callback;
    public final String groupId;
    public final String orgId;
    public final RegisterRequest request;
    public final UserSession session;
    public final String password;

    public LoginCallback(UserSession session, ApiCallback<Authentication> callback, RegisterRequest request, String password, String groupId, String orgId) {
        this.session = session;
        this.callback = callback;
        this.request = request;
        this.password = password;
        this.groupId = groupId;
        this.orgId = orgId;
    }

    @Override
    public void onSuccess(Authentication data) {
        int loggedIn = data.getId();
        long stored = (long) this.session.settings.getConsumerId();
        // Example: a stored id of 0 accepts any login; a stored id of 42 accepts only id 42, and
        // id 17 produces error -100 with no settings changed.
        if (stored <= 0 || loggedIn == stored) {
            this.session.settings.setUsername(this.request.getUser());
            this.session.settings.setPassword(this.password);
            this.session.settings.setConsumerId(loggedIn);
            this.session.settings.setLanguage(this.session.pushToken);
            // Group id and org id are written only when non-empty, so the first-name and last-name
            // settings otherwise keep their previous values.
            if (!AppUtils.isNullOrEmpty(this.groupId)) {
                this.session.settings.setFirstName(this.groupId);
            }
            if (!AppUtils.isNullOrEmpty(this.orgId)) {
                this.session.settings.setLastName(this.orgId);
            }
            // The wrapped callback runs only after every setting has been written.
            this.callback.onSuccess(data);
            return;
        }
        this.callback.onFailure(new ApiError(UserSession.ErrorCode.__alreadyLoggedIn__.getCode(), "Already logged in"));
    }

    @Override
    public void onFailure(ApiError error) {
        this.callback.onFailure(error);
    }
}
