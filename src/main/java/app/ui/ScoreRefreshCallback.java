/*
 * Score report callback that redraws the score fragment on success and failure alike. It posts to
 * the activity and reads the service's cached report rather than the result argument. With no
 * cached report, or one set to hide a zero main score that is zero, the no-score layout replaces
 * the score layout and the spinner stops. Otherwise the fragment's showReport draws it.
 */
package app.ui;

import android.view.View;

import app.fleet.ui.BaseTtActivity;
import app.service.ScoreReportService;

import com.talvolia.datamodel.BWScoreReport;

public class ScoreRefreshCallback implements ScoreReportService.ScoreReportCallback {
    public final ScoreFragment fragment;
    public final ScoreReportService reportSource;

    public ScoreRefreshCallback(ScoreFragment fragment, ScoreReportService reportSource) {
        this.fragment = fragment;
        this.reportSource = reportSource;
    }

    @Override
    public void onSuccess(final BWScoreReport result) {
        fragment.postToActivity(new Runnable() {
            @Override
            public void run() {
                BaseTtActivity activity = (BaseTtActivity) fragment.getActivity();
                // A missing or paused activity skips the update entirely, leaving the views as
                // they were.
                if (activity == null || activity.paused) {
                    return;
                }

                BWScoreReport report = reportSource.getCachedReport();
                // Example: hide-when-zero true with a main rate of 0 hides the score; a main rate
                // of 0 with the flag false still shows it.
                if (report == null || (report.getHideScoreWhenZero() && report.getScoreMainRate() == 0)) {
                    fragment.scoreLayout.setVisibility(View.INVISIBLE);
                    fragment.noScoreLayout.setVisibility(View.VISIBLE);
                    fragment.refreshLayout.setRefreshing(false);
                } else {
                    fragment.showReport(report);
                }
            }
        });
    }

    @Override
    public void onFail(String errorMessage) {
        fragment.postToActivity(new Runnable() {
            @Override
            public void run() {
                BaseTtActivity activity = (BaseTtActivity) fragment.getActivity();
                if (activity == null || activity.paused) {
                    return;
                }

                // A failed refresh still shows the last cached report if one exists.
                BWScoreReport report = reportSource.getCachedReport();
                if (report == null || (report.getHideScoreWhenZero() && report.getScoreMainRate() == 0)) {
                    fragment.scoreLayout.setVisibility(View.INVISIBLE);
                    fragment.noScoreLayout.setVisibility(View.VISIBLE);
                    fragment.refreshLayout.setRefreshing(false);
                } else {
                    fragment.showReport(report);
                }
            }
        });
    }
}
