/*
 * Completion handler for uploading a schedule during sync-up. On success it saves the schedule
 * through the sync service's database and reports success only if that save works. If either the
 * upload or the local save fails, it logs a message with the organization id and passes the same
 * message to the optional callback.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import app.log.DiagLog;

public class ScheduleSyncListener implements CompletionListener {

    public ScheduleSyncListener(SyncUpManager service, BWSchedule schedule, SyncUpManager.SyncStepListener callback) {
        this.syncService = service;
        this.schedule = schedule;
        this.callback = callback;
    }

    public final SyncUpManager syncService;
    public final BWSchedule schedule;
    public final SyncUpManager.SyncStepListener callback;

    @Override
    public void OnFail(int statusCode, String statusMessage) {
        String msg = DiagLog.builder("AddSchedule KO: ").append(schedule.getOrgId()).append(" -> ").append(statusMessage).toString();
        Diag.d("SyncUpService", msg);
        if (callback != null) {
            callback.onError(msg);
        }
    }

    @Override
    public void OnSuccess() {
        Diag.i("SyncUpService", DiagLog.builder("AddSchedule OK: ").append(schedule.getOrgId()).toString());
        // An accepted upload still ends in onError when the local save fails, so the step succeeds
        // only when both writes are done.
        if (syncService.database.saveSchedule(schedule)) {
            Diag.i("SyncUpService", DiagLog.builder("saveOrUpdateSyncedSchedule OK: ").append(schedule.getOrgId()).toString());
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            String msg = DiagLog.builder("saveOrUpdateSyncedSchedule KO: ").append(schedule.getOrgId()).toString();
            Diag.d("SyncUpService", msg);
            if (callback != null) {
                callback.onError(msg);
            }
        }
    }


}
