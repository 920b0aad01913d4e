/*
 * Step of the sync-down chain that runs after groups sync. Success is logged and the fetch of
 * schedule overrides starts. Failure is logged and passed to the listener inside the callback, and
 * no further step runs.
 */
package app.service;

import app.log.DiagLog;
import com.mivaren.context.Diag;

public class SyncDownGroupCallback implements OrganizationService.VoidCallback {
    public final SyncDownManager.SyncDownCallback callback;
    public final SyncDownManager service;

    public SyncDownGroupCallback(SyncDownManager service, SyncDownManager.SyncDownCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownGroup OK");
        // The same manager and final callback are passed to the next step, so it can either
        // continue the chain or report an error.
        this.service.organizationService.fetchScheduleOverrides(new SyncDownScheduleCallback(this.service, this.callback));
    }

    /**
     * Failure ends the chain. The callback must be a ListenerHolder, otherwise the cast throws.
     */
    @Override
    public void onFailure(String message) {
        DiagLog.logWithTag("runSyncDownGroup KO: ", message, "SyncDownService");
        if (this.callback != null) {
            ((ListenerHolder) this.callback).listener.onError(message);
        }
    }
}
