/*
 * ApiCallback that takes a score report response, caches its first entry through
 * ScoreReportService, and returns the service's cached report to the listener. The fetch time is
 * recorded on every successful response, even one without data.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.ScoreReportAccuscore;
import com.talvolia.datamodel.ScoreReportAccuscoreList;

import java.util.ArrayList;

public class ScoreReportResultHandler implements ApiCallback {
    public final ScoreReportService reportService;
    public final ScoreReportService.ScoreReportCallback listener;

    public ScoreReportResultHandler(ScoreReportService service, ScoreReportService.ScoreReportCallback listener) {
        this.reportService = service;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object res) {
        ScoreReportAccuscoreList essr = (ScoreReportAccuscoreList) res;
        // Set before the null and empty checks, so an empty response still counts as a fresh
        // fetch.
        reportService.lastFetchTime = System.currentTimeMillis();

        if (essr != null) {
            ArrayList<ScoreReportAccuscore> list = essr.getScore();

            if (list != null && list.size() > 0) {
                // Only the first score entry is turned into a report and saved; any others are
                // ignored.
                BWScoreReport rep = new BWScoreReport(list.get(0));
                reportService.saveReport(rep);
            }
        }

        // Returns whatever the service has cached, which is the earlier report when this response
        // saved nothing.
        if (listener != null)
            listener.onSuccess(reportService.getCachedReport());
    }

    @Override
    public void onFailure(ApiError apiError) {
        // The error is passed on only as the ApiError's string form.
        if (listener != null)
            listener.onFail(apiError.toString());
    }

}
