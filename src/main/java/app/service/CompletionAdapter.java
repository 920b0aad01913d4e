/*
 * Forwards completion results to an OrganizationService.VoidCallback. A failure passes only the
 * message on and drops the numeric code. A null callback turns both outcomes into no-ops.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class CompletionAdapter implements CompletionListener {

    public final OrganizationService.VoidCallback callback;

    /**
     * The owner argument is not kept.
     */
    public CompletionAdapter(OrganizationService owner, OrganizationService.VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int i, String s) {

        if (callback != null) {
            callback.onFailure(s);
        }
    }

    @Override
    public void OnSuccess() {

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
