/*
 * Handles the reply to a drive-score report query for ScoreReportService. Failures are logged and
 * passed to the optional callback. A result stamps the service's last fetch time, caches only the
 * first report as a BWScoreReport, and hands the callback whatever the service now returns from
 * getCachedReport().
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;
import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import app.log.DiagLog;

public class DriveScoreQueryHandler implements QueryHandler {

    public DriveScoreQueryHandler(ScoreReportService service, ScoreReportService.ScoreReportCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public final ScoreReportService service;
    public final ScoreReportService.ScoreReportCallback callback;

    @Override
    public void OnFail(int statusCode, String statusMessage) {
        DiagLog.logConcat("GetDriveScoreReports KO:", statusMessage, "ScoreService");
        if(callback!=null)
            callback.onFail(statusMessage);
    }

    @Override
    public void Result(Object queryResult) {
        ArrayList<DrivingScoreReport> scoreReports = (ArrayList<DrivingScoreReport>) queryResult;
        Diag.i("ScoreService", DiagLog.builder("GetDriveScoreReports OK: ").append(scoreReports.size()).append(" drivingScoreReports").toString());
        // Stamped even when the list is empty, so a successful query with no reports still counts
        // as a fetch.
        service.lastFetchTime = System.currentTimeMillis();
        if (scoreReports.size() > 0) {
            DrivingScoreReport newReport = scoreReports.get(0);
            BWScoreReport bwScoreReport = new BWScoreReport(newReport);
            service.saveReport(bwScoreReport);
        }
        if(callback!=null)
            callback.onSuccess(service.getCachedReport());
    }
}
