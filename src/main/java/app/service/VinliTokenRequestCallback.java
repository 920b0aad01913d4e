/*
 * Handles the token API response: a non-null token with a non-null access token is saved and
 * reported as success; anything else, or an API error, becomes an ApiError failure. The listener
 * is called without a null check, so it must be non-null.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;

import com.talvolia.datamodel.VinliToken;

public class VinliTokenRequestCallback implements ApiCallback {
    public final VinliTokenService owner;
    public final VinliTokenService.VinliCallback listener;

    public VinliTokenRequestCallback(VinliTokenService owner, VinliTokenService.VinliCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onFailure(ApiError error) {
        listener.onFailure(error);
    }

    @Override
    public void onSuccess(Object result) {
        VinliToken token = (VinliToken)result;
        if (token != null && token.getAccessToken() != null) {
            owner.saveToken(token.getAccessToken());
            listener.onSuccess();
        } else {
            listener.onFailure(new ApiError("Vinli Token is null!!!"));
        }
    }
}
