/*
 * Stores the identity configuration fetched by an API call and then reports to an optional
 * SessionManager.QueryCallback. On success it saves the response under keyIdentityConfig in the
 * session manager's storage, which must be a MivarenPrefs. On failure it forwards the error's
 * string form.
 */
package app.service;

import com.talvolia.datamodel.PageIdentityConfig;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.prefs.MivarenPrefs;

public class ConfigCallback implements ApiCallback {
    public final SessionManager service;
    public final SessionManager.QueryCallback callback;

    public ConfigCallback(SessionManager service, SessionManager.QueryCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onFailure(ApiError error) {
        if (callback != null) {
            callback.onFail(error.toString());
        }
    }

    @Override
    public void onSuccess(Object response) {
        PageIdentityConfig response2 = (PageIdentityConfig) response;

        // remember the config
        if (response2 == null) {
            // A null response is stored as a default PageIdentityConfig, so the key is written on
            // every success.
            response2 = new PageIdentityConfig();
        }

        ((MivarenPrefs) service.storage).putObject("keyIdentityConfig", response2);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
