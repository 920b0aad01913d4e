/*
 * Reports the outcome of sending an alert: each result is logged under the "OrganizationService"
 * tag and then passed to an optional VoidCallback.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class AlertSendListener implements CompletionListener {
    /**
     * May be null, in which case both outcomes only log.
     */
    public final OrganizationService.VoidCallback listener;

    public AlertSendListener(OrganizationService store, OrganizationService.VoidCallback listener) {
        this.listener = listener;
    }

    @Override
    public void OnFail(int status, String message) {
        Diag.i("OrganizationService", "Send Alert KO");

        if (listener != null) {
            // The status code is dropped, so only the message text reaches the callback.
            listener.onFailure(message);
        }
    }

    @Override
    public void OnSuccess() {
        Diag.i("OrganizationService", "Send Alert OK");

        if (listener != null) {
            listener.onSuccess();
        }
    }
}
