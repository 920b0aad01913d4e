/*
 * Chains an identity update after an earlier request and ignores that request's result. It builds
 * a PutMyIdentityRequest from the stored fields and sends it with the session's auth token.
 * IdentityUpdateCallback handles the reply and then notifies the callback. If the earlier request
 * fails, no update is sent and that error goes to the callback.
 */
package app.service;

import app.network.api.ApiClient;
import app.network.api.ObjectResponseCallback;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import com.talvolia.network.tl.body.PutMyIdentityRequest;

/**
 * Runs after a preceding request succeeds, then sends the identity update with the stored fields
 * and the language.
 */
public class PutIdentityRequestCallback implements ApiCallback {
    public final UserSession owner;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String password;
    public final String language;
    public final ApiCallback callback;

    public PutIdentityRequestCallback(UserSession userSession, String firstName2, String lastName2, String email2, String password2, String language2, ApiCallback apiCallback) {
        this.owner = userSession;
        this.firstName = firstName2;
        this.lastName = lastName2;
        this.email = email2;
        this.password = password2;
        this.language = language2;
        this.callback = apiCallback;
    }

    @Override
    public void onSuccess(Object result) {
        // All five values are sent as given, even null or empty ones; only the later settings
        // write skips those.
        PutMyIdentityRequest putIdentityRequest = new PutMyIdentityRequest(this.firstName, this.lastName, this.email, this.password, this.language);
        ApiClient apiClient = this.owner.apiClient;
        IdentityUpdateCallback identityUpdateCallback = new IdentityUpdateCallback(this);
        apiClient.euService.putMyIdentity(apiClient.getAuthToken(), putIdentityRequest).enqueue(new ObjectResponseCallback(apiClient, identityUpdateCallback));
    }

    @Override
    public void onFailure(ApiError apiError) {
        this.callback.onFailure(apiError);
    }
}
