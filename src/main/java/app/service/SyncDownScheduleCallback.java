/*
 * Continues a sync down after the schedule step. On success it fetches the score report if the
 * session manager allows scores, handing over to SyncDownScoreCallback. If scores are not allowed,
 * it clears the pending flag and reports done. On failure it logs and passes the reason on,
 * leaving the flag set.
 */
package app.service;

import app.log.DiagLog;
import com.mivaren.context.Diag;

public class SyncDownScheduleCallback implements OrganizationService.VoidCallback {
    public final SyncDownManager.SyncDownCallback callback;
    public final SyncDownManager syncDown;

    public SyncDownScheduleCallback(SyncDownManager syncDownService, SyncDownManager.SyncDownCallback listener) {
        this.syncDown = syncDownService;
        this.callback = listener;
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownSchedule OK");
        SyncDownManager syncDownManager = this.syncDown;
        SyncDownManager.SyncDownCallback syncDownCallback = this.callback;
        // When the score fetch runs, it takes over both clearing the flag and telling the caller.
        if (syncDownManager.jobManager.canShowScores(syncDownManager.context)) {
            syncDownManager.scoreSyncer.fetchReport(syncDownManager.context, new SyncDownScoreCallback(syncDownManager, syncDownCallback));
        } else {
            syncDownManager.clearSyncDownFlag();
            // A non-null callback must be a ListenerHolder, or the cast throws.
            if (syncDownCallback != null) {
                ((ListenerHolder) syncDownCallback).listener.onDone();
            }
        }
    }

    @Override
    public void onFailure(String reason) {
        DiagLog.logConcat("runSyncDownSchedule KO: ", reason, "SyncDownService");
        SyncDownManager.SyncDownCallback syncDownCallback = this.callback;
        // The flag is not cleared here, so isUpToDate keeps returning false after a failure.
        if (syncDownCallback != null) {
            ((ListenerHolder) syncDownCallback).listener.onError(reason);
        }
    }
}
