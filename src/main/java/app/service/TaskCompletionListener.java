/*
 * A completion listener that, on success, records its task key as the last name in the owner's
 * task runner before notifying the callback. On failure it only passes the message on.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class TaskCompletionListener implements CompletionListener {

    public final OrganizationService.VoidCallback callback;
    public final String key;
    public final OrganizationService owner;

    public TaskCompletionListener(OrganizationService owner, String taskKey, OrganizationService.VoidCallback callback) {
        this.owner = owner;

        this.key = taskKey;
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

        // The key is recorded even when the callback is null. A failure leaves the previously
        // recorded key unchanged.
        owner.taskRunner.setLastName(key);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
