/*
 * API callback for fetching the identity extra fields page. A non-empty page is cached in the
 * session's MivarenPrefs under keyIdentityExtraFields, the same key ExtraFieldSaveTask writes, and
 * then the caller is told of success.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.prefs.MivarenPrefs;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.PageResult;

public class PageFetchListener implements ApiCallback {
    public final SessionManager owner;
    public final SessionManager.QueryCallback callback;

    public PageFetchListener(SessionManager sessionManager, SessionManager.QueryCallback queryCallback) {
        this.owner = sessionManager;
        this.callback = queryCallback;
    }

    public void onFailure(ApiError apiError) {
        SessionManager.QueryCallback queryCallback = this.callback;
        if (queryCallback != null) {
            queryCallback.onFail(apiError.toString());
        }
    }

    public void onSuccess(Object obj) {
        PageResult pageResult = (PageIdentityExtraField) obj;
        // A null or empty page leaves the cached value as it was, but success is still reported.
        if (pageResult != null && pageResult.getResults().size() > 0) {
            ((MivarenPrefs) this.owner.storage).putObject("keyIdentityExtraFields", pageResult);
        }
        SessionManager.QueryCallback queryCallback = this.callback;
        if (queryCallback != null) {
            queryCallback.onSuccess();
        }
    }
}
