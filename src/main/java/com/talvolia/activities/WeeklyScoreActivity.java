/*
 * Lists the weekly score history from the cached score report and opens a week's detail when a row
 * is selected. The header holds a title, a column header whose three titles are the first record's
 * main, sub1 and sub2 score names, and a divider. Each history record becomes a
 * WeeklyScoreRowFragment whose click id is its position in the list. onSelected uses that id to
 * index the same cached history again and starts WeekScoreDetailActivity with the record's raw
 * week. This works only while the history keeps the order it had when the rows were built.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.WeeklyScoreHeaderFragment;
import app.ui.WeeklyScoreRowFragment;
import app.core.IntSelectionListener;

import com.talvolia.datamodel.BWScorePersonal;
import com.talvolia.datamodel.BWScoreReport;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class WeeklyScoreActivity extends BaseTtActivity implements IntSelectionListener {

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        // Service 27 is the same score report service the detail screen reads.
        ScoreReportService service = (ScoreReportService) this.getServiceLocator().getService(27);
        BWScoreReport scoreReport = service.getCachedReport();

        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.weekly_score),true));

        if (scoreReport != null) {
            Context context = getApplicationContext();
            Fragment weeklyScoreFragment = new WeeklyScoreHeaderFragment();
            ArrayList<BWScorePersonal> records = scoreReport.getBwScorePersonalHistory();

            Bundle args = new Bundle();
            // With an empty history the header fragment is still added, with a Bundle that holds
            // no title keys.
            if (records.size() > 0) {
                // Column titles come from the first record only; each row below uses its own
                // record's main, sub1 and sub2 indices.
                BWScorePersonal rec = records.get(0);
                String mainTitle = rec.getScoreName(context, rec.getScoreMainIndex());
                String sub1Title = rec.getScoreName(context, rec.getScoreSub1Index());
                String sub2Title = rec.getScoreName(context, rec.getScoreSub2Index());
                args.putString("KEY_SCORE_MAIN_TITLE", mainTitle);
                args.putString("KEY_SCORE_SUB1_TITLE", sub1Title);
                args.putString("KEY_SCORE_SUB2_TITLE", sub2Title);
            }

            weeklyScoreFragment.setArguments(args);
            addToHeader(weeklyScoreFragment);
        }
        // The divider is added even when no report is cached.
        addToHeader(new DividerFragment());

        scrollLayout.removeAllViews();
        if (scoreReport != null) {
            int clickId = 0;
            for (BWScorePersonal rec : scoreReport.getBwScorePersonalHistory()) {

                Context context = getApplicationContext();

                Fragment weeklyScoreFragment = new WeeklyScoreRowFragment();
                Bundle args = new Bundle();

                String rawWeek = rec.getScoreRawWeek();
                String mainScorePrimary = rec.getScoreText(context, rec.getScoreMainIndex());
                int mainScoreColor = rec.getScoreColor(context, rec.getScoreMainIndex());
                String sub1ScorePrimary = rec.getScoreText(context, rec.getScoreSub1Index());
                int sub1ScoreColor = rec.getScoreColor(context, rec.getScoreSub1Index());
                String sub2ScorePrimary = rec.getScoreText(context, rec.getScoreSub2Index());
                int sub2ScoreColor = rec.getScoreColor(context, rec.getScoreSub2Index());

                // clickId starts at 0 and goes up after each use: the first row gets 0, the second
                // 1, and so on, matching the list index that onSelected looks up.
                args.putInt("KEY_CLICK_ID", clickId++);
                args.putString("KEY_WEEK", rawWeek);
                args.putString("KEY_MAIN", mainScorePrimary);
                args.putInt("KEY_MAIN_COLOR", mainScoreColor);
                args.putString("KEY_SUB1", sub1ScorePrimary);
                args.putInt("KEY_SUB1_COLOR", sub1ScoreColor);
                args.putString("KEY_SUB2", sub2ScorePrimary);
                args.putInt("KEY_SUB2_COLOR", sub2ScoreColor);
                // Every row gets 0 for this key.
                args.putInt("KEY_ACK_RES_ID", 0);
                weeklyScoreFragment.setArguments(args);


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
        this.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }



    @Override
    public void onSelected(final int idInt) {
        // runIfAlive lets the activity skip the navigation if it is no longer alive when the
        // selection arrives.
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                ScoreReportService service = (ScoreReportService) WeeklyScoreActivity.this.getServiceLocator().getService(27);
                // The report is read again when the row is tapped, not captured when the rows were
                // built.
                BWScoreReport scoreReport = service.getCachedReport();

                if (scoreReport != null) {
                    // idInt must be a valid index into the current history; it is the click id
                    // given to the row in initWithServices.
                    BWScorePersonal scorePersonal = scoreReport.getBwScorePersonalHistory().get(idInt);
                    Intent i = new Intent(WeeklyScoreActivity.this, WeekScoreDetailActivity.class);
                    i.putExtra("KeyScoreRawWeek", scorePersonal.getScoreRawWeek());
                    startActivity(i);
                    // The detail screen slides in from the right, the reverse of the slide-out its
                    // refreshViews plays.
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        });

    }

}
