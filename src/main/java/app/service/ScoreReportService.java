/*
 * Fetches the driver's score report from one of three sources, picked by the configured score
 * type. The latest report is kept serialized in shared preferences under keyScoreReport_v4.
 * fetchReport answers from that stored copy while it is fresh. Otherwise the request goes out, and
 * a handler built from this service and the caller's callback delivers the result.
 */
package app.service;

import android.content.Context;

import app.core.AppConfig;
import app.network.api.AccuscoreCallAdapter;
import app.network.api.ApiClient;
import app.network.api.PersonalScoreCallAdapter;
import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import app.log.DiagLog;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.FleetManager;

import java.util.HashMap;

public class ScoreReportService implements AppService {
    public PreferenceStore preferences;
    public UserSession dataService;
    public long lastFetchTime = 0;

    public void fetchReport(Context context, final ScoreReportCallback callback) {
        // A stored report less than 300000 ms (five minutes) after lastFetchTime is returned
        // directly. After clear() sets lastFetchTime to 0, this test fails and a new request is
        // made.
        if (System.currentTimeMillis() - lastFetchTime < 300000 && getCachedReport() != null) {
            callback.onSuccess(getCachedReport());

        } else {
            // Score type ordinal 1 queries the Accuscore reports endpoint and 2 queries the
            // personal scores endpoint; any other value asks FleetManager.
            int scoreType = AppConfig.getScoreType(context).ordinal();
            if (scoreType == 1) {
                ScoreReportResultHandler reportCallback = new ScoreReportResultHandler(this, callback);
                ApiClient client = dataService.apiClient;
                client.api.getAccuscoreReports(client.authHeader()).enqueue(new AccuscoreCallAdapter(client, reportCallback));
            } else if (scoreType == 2) {
                ReportCallback reportCallback = new ReportCallback(this, callback);
                ApiClient client = dataService.apiClient;
                // Personal scores are requested ordered by week, newest first, at most 50 per
                // page.
                HashMap<String, String> params = new HashMap<>();
                params.put("orderBy[field]", "week");
                params.put("orderBy[direction]", "descending");
                params.put("resultsPerPage", "50");
                client.api.getPersonalScores(client.authHeader(), params).enqueue(new PersonalScoreCallAdapter(client, reportCallback));
            } else {
                FleetManager.GetDriveScoreReports(new DriveScoreQueryHandler(this, callback));
            }
        }
    }

    public BWScoreReport getCachedReport() {
        String cached = ((MivarenPrefs)preferences).sharedPreferences.getString("keyScoreReport_v4", null);
        return cached == null ? null : BWScoreReport.deserialize(cached);
    }

    public void clear() {
        saveReport(null);
        lastFetchTime = 0;
    }

    /**
     * A null report removes the stored key instead of writing anything, which is how clear()
     * discards the cached copy.
     */
    public final void saveReport(BWScoreReport report) {
        if (report != null) {
            ((MivarenPrefs)preferences).sharedPreferences.edit().putString("keyScoreReport_v4", report.serialize()).apply();
        } else {
            DiagLog.removeKey(((MivarenPrefs)preferences).sharedPreferences, "keyScoreReport_v4");
        }
    }

    public interface ScoreReportCallback {
        void onSuccess(BWScoreReport report);

        void onFail(String message);
    }
}
