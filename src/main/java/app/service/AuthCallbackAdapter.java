/*
 * Adapts an ApiCallback to SessionManager.AuthCallback. Failures pass the ApiError through
 * unchanged, while success drops the Authentication result and only signals onSuccess.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.network.core.ApiCallback;
import app.network.core.ApiError;

/*
    Forwards authentication results to an application authentication callback
 */

public class AuthCallbackAdapter implements ApiCallback {

    public final SessionManager.AuthCallback callback;

    /**
     * The owner argument is not kept.
     */
    public AuthCallbackAdapter(SessionManager owner, SessionManager.AuthCallback callback) {
        this.callback = callback;
    }


    public void onFailure(ApiError error) {

        callback.onFail(error);
    }

    public void onSuccess(Object result) {

        // The cast still runs, so a result that is not an Authentication throws before the
        // callback fires.
        Authentication auth = (Authentication) result;

        callback.onSuccess();


    }
}
