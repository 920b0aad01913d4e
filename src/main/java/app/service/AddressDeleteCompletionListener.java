package app.service;

import com.mivaren.context.CompletionListener;

public class AddressDeleteCompletionListener implements CompletionListener {
    public final OrganizationService.VoidCallback callback;

    public AddressDeleteCompletionListener(OrganizationService organizationService, OrganizationService.VoidCallback voidCallback) {
        this.callback = voidCallback;
    }

    public void OnSuccess() {
        OrganizationService.VoidCallback voidCallback = this.callback;
        if (voidCallback != null) {
            voidCallback.onSuccess();
        }
    }

    /**
     * Only the message reaches the callback; the error code is dropped. A null callback ignores
     * both outcomes.
     */
    public void OnFail(int i, String str) {
        OrganizationService.VoidCallback voidCallback = this.callback;
        if (voidCallback != null) {
            voidCallback.onFailure(str);
        }
    }
}
