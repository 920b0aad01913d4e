/*
 * Step of the sync-down chain that runs after organizations sync. Success is logged and group
 * fetching starts through a SyncDownGroupCallback. Failure is logged and passed to the listener
 * inside the callback, and no further step starts.
 */
package app.service;

import app.log.DiagLog;
import com.mivaren.context.Diag;

public class SyncDownOrgsCallback implements OrganizationService.VoidCallback {
    public final SyncDownManager.SyncDownCallback callback;
    public final SyncDownManager service;

    public SyncDownOrgsCallback(SyncDownManager service, SyncDownManager.SyncDownCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownOrgs OK");
        // The same manager and final callback travel down the chain, so the last step can report
        // to the original caller.
        this.service.organizationService.fetchGroups(new SyncDownGroupCallback(this.service, this.callback));
    }

    /**
     * Failure ends the chain here. The callback must be a ListenerHolder, otherwise the cast
     * throws.
     */
    @Override
    public void onFailure(String message) {
        DiagLog.logWithTag("runSyncDownOrgs KO: ", message, "SyncDownService");
        if (this.callback != null) {
            ((ListenerHolder) this.callback).listener.onError(message);
        }
    }
}
