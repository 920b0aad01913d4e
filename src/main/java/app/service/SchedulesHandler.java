/*
 * Handles the schedules query. A failure is logged and reported through the owner's callback as an
 * error string. A result is logged with its size, and the list is then processed by
 * OrgScheduleSync on the background executor.
 */
package app.service;

import android.util.SparseArray;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class SchedulesHandler implements QueryHandler {
    public final OrganizationService.Ref owner;
    public final SparseArray schedules;

    public SchedulesHandler(OrganizationService.Ref owner, SparseArray schedules) {
        this.owner = owner;
        this.schedules = schedules;
    }

    @Override
    public void OnFail(int error, String message) {
        DiagLog.logWithTag("GetSchedules KO:", message, "OrganizationService");
        OrganizationService.VoidCallback callback = this.owner.callback;
        if (callback != null) {
            // The message joins code 13 and the query error, so error 500 gives "13-500".
            callback.onFailure(String.valueOf(13) + "-" + String.valueOf(error));
        }
    }

    @Override
    public void Result(Object result) {
        ArrayList a = (ArrayList) result;
        Diag.i("OrganizationService", DiagLog.startBuilder("GetSchedules OK: ").append(a.size()).append(" schedules").toString());
        // The raw list and this handler are handed to OrgScheduleSync, so the work runs off the
        // thread that delivered the result.
        BackgroundExecutor.execute(new OrgScheduleSync(this, a));
    }
}
