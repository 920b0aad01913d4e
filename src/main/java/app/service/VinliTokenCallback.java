/*
 * Completes a Vinli token request. A token carrying an access token is saved through the store
 * before success is reported, and any other result becomes a failure.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;

import com.talvolia.datamodel.VinliToken;

public class VinliTokenCallback implements ApiCallback {
    public final VinliTokenService store;
    public final VinliTokenService.VinliCallback callback;

    public VinliTokenCallback(VinliTokenService store, VinliTokenService.VinliCallback callback) {
        this.store = store;
        this.callback = callback;
    }

    @Override
    public void onFailure(ApiError err) {
        // callback is used without a null check on every path, so it must be set.
        callback.onFailure(err);
    }

    @Override
    public void onSuccess(Object o) {
        VinliToken token = (VinliToken) o;

        if (token != null && token.getAccessToken() != null) {
            store.saveToken(token.getAccessToken());

            callback.onSuccess();
        } else {
            // A null token and a token without an access token both end here with the same
            // ApiError message.
            callback.onFailure(new ApiError("Vinli Token is null"));
        }
    }
}
