/*
 * API callback that, once a save request succeeds, caches the given identity extra fields locally
 * and then tells the caller. What gets stored is the list handed in at construction, not the
 * response object. It is wrapped in a PageIdentityExtraField and kept under keyIdentityExtraFields
 * in the session's MivarenPrefs storage.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.prefs.MivarenPrefs;
import com.talvolia.datamodel.IdentityExtraField;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.PageResult;

import java.util.List;

public class ExtraFieldSaveTask implements ApiCallback<Object> {
    public final SessionManager owner;
    public final SessionManager.QueryCallback callback;
    public final List list;

    public ExtraFieldSaveTask(SessionManager sessionManager, List list2, SessionManager.QueryCallback queryCallback) {
        this.owner = sessionManager;
        this.list = list2;
        this.callback = queryCallback;
    }

    public void onFailure(ApiError apiError) {
        SessionManager.QueryCallback queryCallback = this.callback;
        if (queryCallback != null) {
            // Only the error's string form reaches the caller; with a null callback the failure is
            // dropped.
            queryCallback.onFail(apiError.toString());
        }
    }

    public void onSuccess(Object obj) {
        // A null or empty list leaves any earlier stored value in place, yet the caller still
        // hears success.
        if (this.list != null && this.list.size() > 0) {
            PageResult<IdentityExtraField> pageIdentityExtraField = new PageIdentityExtraField();
            pageIdentityExtraField.setResults(this.list);
            ((MivarenPrefs) this.owner.storage).putObject("keyIdentityExtraFields", pageIdentityExtraField);
        }
        SessionManager.QueryCallback queryCallback = this.callback;
        if (queryCallback != null) {
            queryCallback.onSuccess();
        }
    }
}
