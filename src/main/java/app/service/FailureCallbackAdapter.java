/*
 * Passes CompletionListener results to an OrganizationService.VoidCallback: OnFail hands only the
 * details text to onFailure and drops the code, and OnSuccess calls onSuccess. With a null
 * callback both calls do nothing.
 */
package app.service;

import com.mivaren.context.CompletionListener;

/**
 * Forwards completion results to a VoidCallback.
 */
public class FailureCallbackAdapter implements CompletionListener {
    public final OrganizationService.VoidCallback callback;

    public FailureCallbackAdapter(OrganizationService service, OrganizationService.VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int errorCode, String details) {
        if (callback != null) {
            callback.onFailure(details);
        }
    }

    @Override
     public void OnSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
