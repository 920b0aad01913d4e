/*
 * Completes a group score report request. The page of group results is combined with the personal
 * reports given at construction into a BWScoreReport, which is stored through the owner. The
 * owner's cached copy is then handed to the optional listener.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.PageResult;
import com.talvolia.datamodel.PageScoreReportLafargeGroup;

import java.util.List;

public class GroupScoreReportCallback implements ApiCallback {
    public final ReportCallback store;
    /**
     * Personal reports fetched before this request, held raw and passed unchanged into the
     * combined report.
     */
    public final List personalReports;

    public GroupScoreReportCallback(ReportCallback store, List personalReports) {
        this.store = store;
        this.personalReports = personalReports;
    }

    @Override
    public void onFailure(ApiError err) {
        if (store.listener != null) {
            store.listener.onFail(err.toString());
        }
    }

    @Override
    public void onSuccess(Object o) {
        PageResult result = (PageScoreReportLafargeGroup) o;
        // The fetch time is recorded before the report is saved.
        store.owner.lastFetchTime = System.currentTimeMillis();

        List reports = result.getResults();
        BWScoreReport _report = new BWScoreReport(this.personalReports, reports);
        store.owner.saveReport(_report);

        if (store.listener != null) {
            // The listener gets what getCachedReport() returns after the save, not the local
            // report object.
            store.listener.onSuccess(store.owner.getCachedReport());
        }
    }
}
