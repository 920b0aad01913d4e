/*
 * Ends a sync down after the score report step: success clears the pending flag and reports done,
 * and failure logs the reason and passes it on.
 */
package app.service;

import app.log.DiagLog;
import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;

public class SyncDownScoreCallback implements ScoreReportService.ScoreReportCallback {
    public final SyncDownManager.SyncDownCallback callback;
    public final SyncDownManager owner;

    public SyncDownScoreCallback(SyncDownManager syncDownService, SyncDownManager.SyncDownCallback listener) {
        this.owner = syncDownService;
        this.callback = listener;
    }

    @Override
    public void onSuccess(BWScoreReport bwScoreReport) {
        Diag.i("SyncDownService", "runSyncDownScore OK");
        // The flag is cleared before notifying, so the listener already sees isUpToDate return
        // true.
        this.owner.clearSyncDownFlag();
        SyncDownManager.SyncDownCallback syncDownCallback = this.callback;
        if (syncDownCallback != null) {
            ((ListenerHolder) syncDownCallback).listener.onDone();
        }
    }

    @Override
    public void onFail(String reason) {
        DiagLog.logConcat("runSyncDownScore KO: ", reason, "SyncDownService");
        SyncDownManager.SyncDownCallback syncDownCallback = this.callback;
        // The flag stays set on failure, so the sync down still counts as pending.
        if (syncDownCallback != null) {
            ((ListenerHolder) syncDownCallback).listener.onError(reason);
        }
    }
}
