/*
 * Adapts a completion listener to an organization-service void callback: success calls onSuccess,
 * failure passes only the message text to onFailure, and a null callback turns both events into
 * no-ops.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class CallbackCompletionListener implements CompletionListener {
    public final OrganizationService.VoidCallback callback;

    public CallbackCompletionListener ( OrganizationService _owner, OrganizationService.VoidCallback _callback ) {
        this.callback = _callback;
    }

    @Override
    public void OnFail(int code, String message) {
        if ( this.callback != null ) {
            this.callback.onFailure(message);
        }
    }

    @Override
    public void OnSuccess() {
        if ( this.callback != null ) {
            this.callback.onSuccess();
        }
    }
}
