/*
 * Finishes an identity update. Once the server accepts it, each field sent with a non-empty value
 * is copied into the session settings, and the result then goes on to the caller's callback. A
 * failure is passed on and leaves the settings untouched.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.util.AppUtils;

public class IdentityUpdateCallback implements ApiCallback<Object> {
    public final PutIdentityRequestCallback owner;

    public IdentityUpdateCallback(PutIdentityRequestCallback putIdentityRequestCallback) {
        this.owner = putIdentityRequestCallback;
    }

    @Override
    public void onSuccess(Object result) {
        PutIdentityRequestCallback putIdentityRequestCallback = this.owner;
        // A null or empty field leaves the setting it would replace unchanged.
        if (!AppUtils.isNullOrEmpty(putIdentityRequestCallback.email)) {
            putIdentityRequestCallback.owner.settings.setUsername(putIdentityRequestCallback.email);
        }
        if (!AppUtils.isNullOrEmpty(putIdentityRequestCallback.password)) {
            putIdentityRequestCallback.owner.settings.setPassword(putIdentityRequestCallback.password);
        }
        if (!AppUtils.isNullOrEmpty(putIdentityRequestCallback.language)) {
            putIdentityRequestCallback.owner.settings.setLanguage(putIdentityRequestCallback.language);
        }
        if (!AppUtils.isNullOrEmpty(putIdentityRequestCallback.firstName)) {
            putIdentityRequestCallback.owner.settings.setFirstName(putIdentityRequestCallback.firstName);
        }
        if (!AppUtils.isNullOrEmpty(putIdentityRequestCallback.lastName)) {
            putIdentityRequestCallback.owner.settings.setLastName(putIdentityRequestCallback.lastName);
        }
        // Settings are written before the callback runs, so the caller already sees the new
        // values.
        this.owner.callback.onSuccess(result);
    }

    @Override
    public void onFailure(ApiError apiError) {
        this.owner.callback.onFailure(apiError);
    }
}
