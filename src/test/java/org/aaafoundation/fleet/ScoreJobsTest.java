/*
 * Opens the Score tab and checks the values it renders, then follows the coach button into the
 * weekly history and into one week's detail. Each check reads the text that screens.text() joins
 * with newlines, so a fragment such as "84\n88\n77" also fixes the order in which the rows appear.
 */
package org.aaafoundation.fleet;

import com.talvolia.activities.ScoreActivity;
import com.talvolia.activities.WeekScoreDetailActivity;
import com.talvolia.activities.WeeklyScoreActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 22 (score dashboard) and 23 (weekly score history and week detail). */
public class ScoreJobsTest extends HostTestBase {
    /**
     * Both tests start here: it taps the tab, waits for ScoreActivity and settles for 1500 ms so
     * the fragment's fields are filled before callers read them.
     */
    private ScoreActivity scoreTab() {
        tabs().findViewById(R.id.layout_score).performClick();
        ScoreActivity score = until(ScoreActivity.class);
        screens.settle(1500);
        return score;
    }

    @Test
    public void scoreTabShowsTheEngineReportWithTeamPage() {
        ScoreActivity score = scoreTab();
        assertEquals("84", score.scoreFragment.mainText.getText().toString());
        assertEquals("(+4)", score.scoreFragment.mainDiffText.getText().toString());
        assertEquals("88 (+2)", score.scoreFragment.sub1Text.getText().toString());
        assertEquals("77 (-2)", score.scoreFragment.sub2Text.getText().toString());
        String text = screens.text();
        assertTrue(text, text.contains("Team North Drivers\nHandling\n86\nTotal score\n81\nFocus\n76\nRank: #3(total: 12 drivers)"));
        assertTrue(score.scoreFragment.pager.isShown());
    }

    @Test
    public void weeklyHistoryListsWeeksAndOpensWeekDetail() {
        scoreTab().scoreFragment.coachButton.performClick();
        until(WeeklyScoreActivity.class);
        screens.settle(300);
        // The failure message is the whole screen text, so a mismatch shows what was actually
        // rendered.
        assertTrue(screens.text(), screens.text().contains("2026-W50\n84\n88\n77\n2026-W49\n80\n86\n79\n"));
        click("2026-W49");
        until(WeekScoreDetailActivity.class);
        screens.settle(300);
        String text = screens.text();
        assertTrue(text, text.startsWith("2026-W49\nTotal\n80\n"));
        // A week can mix scored rows with rows that show "-" and "No score yet", and the last row
        // must be Speed.
        assertTrue(text, text.contains("Jerk\n-\nNo score yet\n") && text.endsWith("Speed\n74\nGreat\n"));
    }}
