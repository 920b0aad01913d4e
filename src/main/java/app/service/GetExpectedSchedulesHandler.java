/*
 * Receives the result of the expected-schedules query. On success it logs how many schedules came
 * back and hands the list to SuggestedScheduleUpdate on the background executor, which later
 * notifies the listener. On failure it reports a coded error.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class GetExpectedSchedulesHandler implements QueryHandler {
    public final OrganizationService.VoidCallback listener;
    public final OrganizationService service;

    public GetExpectedSchedulesHandler(OrganizationService organizationService, OrganizationService.VoidCallback listener2) {
        this.service = organizationService;
        this.listener = listener2;
    }

    @Override
    public void Result(Object result) {
        ArrayList schedules = (ArrayList) result;
        Diag.i("OrganizationService", DiagLog.builder("GetExpectedSchedules OK: ").append(schedules.size()).append(" schedules").toString());
        BackgroundExecutor.execute(new SuggestedScheduleUpdate(this, schedules));
    }

    @Override
    public void OnFail(int errCode, String reason) {
        DiagLog.logConcat("GetExpectedSchedules KO:", reason, "OrganizationService");
        OrganizationService.VoidCallback voidCallback = this.listener;
        if (voidCallback != null) {
            // errCode 404 reaches the listener as "13-404".
            voidCallback.onFailure(13 + "-" + errCode);
        }
    }
}
