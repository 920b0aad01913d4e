/*
 * Handles a page of personal score reports. When the page has reports, it asks the API for group
 * score reports limited to the week of the first report and hands both to
 * GroupScoreReportCallback. When the page is empty, it saves a report with no group entries and
 * returns the cached report to the listener. API errors go to the listener as text.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.network.api.ApiClient;
import app.network.api.GroupScoreCallAdapter;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.PageScoreReportLafargePersonal;
import com.talvolia.datamodel.ScoreReportLafargePersonal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportCallback implements ApiCallback {
    public final ScoreReportService owner;
    public final ScoreReportService.ScoreReportCallback listener;

    public ReportCallback(ScoreReportService owner, ScoreReportService.ScoreReportCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onFailure(ApiError error) {
        if (listener != null)
            listener.onFail(error.toString());
    }

    @Override
    public void onSuccess(Object result) {
        List<ScoreReportLafargePersonal> reports = ((PageScoreReportLafargePersonal)result).getResults();
        if (reports.size() > 0) {
            // Only the first report's week is used; setting weekMin and weekMax to the same value
            // limits the group query to that one week, newest first, at most 50 per page.
            String week = reports.get(0).getWeek();
            UserSession dataService = owner.dataService;
            GroupScoreReportCallback reportCallback = new GroupScoreReportCallback(this, reports);
            ApiClient apiClient = dataService.apiClient;
            HashMap<String, String> query = new HashMap<>();
            query.put("orderBy[field]", "week");
            query.put("orderBy[direction]", "descending");
            query.put("resultsPerPage", "50");
            query.put("weekMin", week);
            query.put("weekMax", week);
            apiClient.service.getGroupScoreReports(apiClient.authHeader(), query).enqueue(new GroupScoreCallAdapter(apiClient, reportCallback));
        } else {
            BWScoreReport report = new BWScoreReport(reports, new ArrayList<>());
            owner.saveReport(report);
            if (listener != null) {
                // The listener gets what getCachedReport returns after saveReport, not the local
                // report object.
                listener.onSuccess(owner.getCachedReport());
            }
        }
    }
}
