/*
 * Shows every score of one week from the cached score report. The week key arrives as the
 * "KeyScoreRawWeek" intent extra and selects the first personal record with that raw week. That
 * record's week label becomes the header title, and one WeekScoreDetailFragment per score fills
 * the scroll area. With no cached report or no matching week, the header uses the generic
 * week_detail title and the list stays empty.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.WeekScoreDetailFragment;

import com.talvolia.datamodel.BWScorePersonal;
import com.talvolia.datamodel.BWScoreReport;

import org.aaafoundation.fleet.R;

public class WeekScoreDetailActivity extends BaseTtActivity {

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        Intent i = getIntent();
        Bundle data = i.getExtras();
        // Matched with equals against each record's week, so only an exact string matches; a
        // missing extra gives null, which equals never matches.
        String rawWeek = data.getString("KeyScoreRawWeek");

        ScoreReportService service = (ScoreReportService) this.getServiceLocator().getService(27);
        BWScoreReport scoreReport = service.getCachedReport();

        BWScorePersonal myScores = null;
        if (scoreReport != null) {
            // The scan stops at the first match, so if a week appears twice the earlier record in
            // history order is used.
            for (BWScorePersonal scorePersonalRecord : scoreReport.getBwScorePersonalHistory()) {
                if (scorePersonalRecord.getScoreRawWeek().equals(rawWeek)) {
                    myScores = scorePersonalRecord;
                    break;
                }
            }
        }

        topLayout.removeAllViews();
        String headerTitle = myScores != null ? myScores.getScoreRawWeek() : getResources().getString(R.string.week_detail);
        addToHeader(HeaderFragment.newInstanceWithBackButton(headerTitle, true));
        addToHeader(new DividerFragment());

        // Clearing first keeps a repeated initWithServices from stacking a second set of rows.
        scrollLayout.removeAllViews();

        if (myScores != null) {
            // Each index from 0 to getScoreCount() - 1 becomes one row; a count of 3 gives three
            // fragments in index order.
            for (int scoreIndex = 0; scoreIndex < myScores.getScoreCount(); scoreIndex++) {
                String scoreName = myScores.getScoreName(getApplicationContext(), scoreIndex);
                String scoreText = myScores.getScoreText(getApplicationContext(), scoreIndex);
                int scoreColor = myScores.getScoreColor(getApplicationContext(), scoreIndex);
                String scoreComment = myScores.getScoreComment(getApplicationContext(), scoreIndex);

                Fragment weeklyScoreFragment = new WeekScoreDetailFragment();
                Bundle args = new Bundle();
                args.putString("KEY_SCORE_NAME", scoreName);
                args.putString("KEY_MY_SCORE", scoreText);
                args.putString("KEY_MY_COMMENT", scoreComment);
                args.putInt("KEY_MY_COLOR", scoreColor);
                weeklyScoreFragment.setArguments(args);

                // Each fragment is committed into the scroll layout by its view id, without a tag.
                commitFragment(scrollLayout.getId(), weeklyScoreFragment, null);
            }
        }

        bottomLayout.removeAllViews();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
        // Refreshing closes the screen and slides it out to the right.
        this.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }


}
