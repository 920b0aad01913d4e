/*
 * Adapts a completion listener to an OrganizationService callback, forwarding success and the
 * failure message; the error code is dropped, and a null callback turns both events into no-ops.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class SyncCompletionListener implements CompletionListener {
    public final OrganizationService.VoidCallback listener;

    public SyncCompletionListener(OrganizationService service, OrganizationService.VoidCallback listener) {
        this.listener = listener;
    }

    @Override
    public void OnSuccess() {
        if (this.listener != null) {
            this.listener.onSuccess();
        }
    }

    @Override
    public void OnFail(int error, String message) {
        if (this.listener != null) {
            this.listener.onFailure(message);
        }
    }
}
