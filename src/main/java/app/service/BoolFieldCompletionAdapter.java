/*
 * Turns a CompletionListener result into an OrganizationService.VoidCallback call: success maps to
 * onSuccess and failure to onFailure with the message only. A null listener makes both a no-op.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class BoolFieldCompletionAdapter implements CompletionListener {
    public final OrganizationService.VoidCallback listener;

    public BoolFieldCompletionAdapter(OrganizationService organizationService, OrganizationService.VoidCallback listener) {
        this.listener = listener;
    }

    @Override
    public void OnFail(int code, String message) {
        if (listener != null) {
            listener.onFailure(message);
        }
    }

    @Override
    public void OnSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
