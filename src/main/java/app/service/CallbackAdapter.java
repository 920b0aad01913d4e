/*
 * Maps OnSuccess to onSuccess and OnFail to onFailure with only the details string; the integer
 * error code is dropped, and with a null callback both calls do nothing.
 */
package app.service;

import com.mivaren.context.CompletionListener;

/**
 * Forwards completion results to a VoidCallback.
 */
public class CallbackAdapter implements CompletionListener {
    public final OrganizationService.VoidCallback callback;

    public CallbackAdapter(OrganizationService service, OrganizationService.VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void OnFail(int errorCode, String details) {
        if (callback != null) {
            callback.onFailure(details);
        }
    }
}
