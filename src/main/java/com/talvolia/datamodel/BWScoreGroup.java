/*
 * Holds one team's score summary (team name, a main score, two sub-scores, rank, group size and
 * organisation) and turns it into display strings. Their labels and number formats depend on the
 * BWScoreReportType given at construction. Each text getter switches over three report types, and
 * any other type leaves its empty-string default. Two of these types truncate scores to whole
 * numbers, while the third prints two decimals.
 */
package com.talvolia.datamodel;

import android.content.Context;

import java.util.Comparator;

import org.aaafoundation.fleet.R;

public class BWScoreGroup {

    // Holds internal values
    private BWScoreReportType reportType = BWScoreReportType.DEFAULT;

    // Holds external values
    private String teamName;
    private float scoreMain;
    private float scoreSub1;
    private float scoreSub2;
    private int groupRank;
    private int groupSize;
    private int orgId;
    private String orgName;

    /* Constructors */

    public BWScoreGroup(BWScoreReportType reportType) {

        // Every field starts at an empty or zero value, so the text getters work before any setter
        // is called.
        this.reportType = reportType;

        // Set named values to defaults
        this.teamName = "";

        // Set number values to defaults
        this.scoreMain = 0.0f;
        this.scoreSub1 = 0.0f;
        this.scoreSub2 = 0.0f;
        this.groupRank = 0;
        this.groupSize = 0;

        // Set org values to defaults.
        this.orgId = 0;
        this.orgName = "";
    }


    /**
     * Takes every value at once; rank and size feed getRankText directly.
     */
    public BWScoreGroup(BWScoreReportType reportType,
                        String teamName,
                        float scoreMain, float scoreSub1, float scoreSub2,
                        int rank, int size,
                        int orgId, String orgName) {

        this.reportType = reportType;

        // Set named values
        this.teamName = teamName;

        // Set number values
        this.scoreMain = scoreMain;
        this.scoreSub1 = scoreSub1;
        this.scoreSub2 = scoreSub2;
        this.groupRank = rank;
        this.groupSize = size;

        // Set org values.
        this.orgId = orgId;
        this.orgName = orgName;
    }

    /* Comparators */

    public static final Comparator<BWScoreGroup> COMPARATOR = new Comparator<BWScoreGroup>() {

        // Orders groups alphabetically by team name, ignoring case.
        @Override
        public int compare(BWScoreGroup one, BWScoreGroup two) {

            return one.getTeamName().compareToIgnoreCase(two.getTeamName());
        }
    };

    /* Public interface */

    public int getGroupRank() {
        return groupRank;
    }

    public int getGroupSize() {
        return groupSize;
    }

    /**
     * Two report types title the group with the team label and team name; the other uses a fixed
     * last-week score label and leaves the team name to getRankText.
     */
    public String getGroupTitle(Context context) {

        String groupTitle = "";

        switch (reportType) {

            case DEFAULT:

                groupTitle = context.getString(R.string.team) + " " + teamName;
                break;

            case ACCUSCORE:

                groupTitle = context.getString(R.string.your_score_last_week);
                break;

            case LAFARGE:

                groupTitle = context.getString(R.string.team) + " " + teamName;
                break;
        }

        return groupTitle;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * Builds rank label, ": #", rank, "(", total label, ": ", size, a space and the drivers label,
     * with no space before the parenthesis; rank 3 of 12 yields "#3(" followed by ": 12 ". The
     * last-week report type puts the team name on its own line first and drops the rank part when
     * the rank is zero or negative.
     */
    public String getRankText(Context context) {

        String rankText = "";

        String rankString = context.getString(R.string.Rank);
        String totalString = context.getString(R.string.total);
        String driversString = context.getString(R.string.drivers);

        switch (reportType) {

            case DEFAULT:

                rankText = rankString + ": #" + groupRank + "(" + totalString + ": " + groupSize + " " + driversString + ")";
                break;

            case ACCUSCORE:

                // Without a rank, only the team name is shown.
                if (groupRank <= 0) {
                    rankText = teamName;
                } else {
                    rankText = teamName + "\n" + rankString + ": #" + groupRank + "(" + totalString + ": " + groupSize + " " + driversString + ")";
                }
                break;

            case LAFARGE:

                rankText = rankString + ": #" + groupRank + "(" + totalString + ": " + groupSize + " " + driversString + ")";
                break;
        }

        return rankText;
    }

    public float getScoreMain() {
        return scoreMain;
    }

    /**
     * All three report types map to the same total score label.
     */
    public String getScoreMainName(Context context) {

        String scoreMainName = "";

        switch (reportType) {

            case DEFAULT:

                scoreMainName = context.getString(R.string.total_score);
                break;

            case ACCUSCORE:

                scoreMainName = context.getString(R.string.total_score);
                break;

            case LAFARGE:

                scoreMainName = context.getString(R.string.total_score);
                break;
        }

        return scoreMainName;
    }

    public String getScoreMainText() {

        String scoreMainText = "";

        switch (reportType) {

            case DEFAULT:

                // The cast truncates toward zero, so 87.9 becomes "87" and -0.5 becomes "0".
                scoreMainText = String.valueOf((int) scoreMain);
                break;

            case ACCUSCORE:

                scoreMainText = String.valueOf((int) scoreMain);
                break;

            case LAFARGE:

                // Rounds to two decimals, e.g. 0.456 becomes "0.46"; String.format uses the
                // default locale, so the decimal separator may be a comma.
                scoreMainText = String.format("%1.2f", scoreMain);
                break;
        }

        return scoreMainText;
    }

    public float getScoreSub1() {
        return scoreSub1;
    }

    /**
     * Each report type names sub-score 1 differently: handling, distracted, or harsh braking.
     */
    public String getScoreSub1Name(Context context) {

        String scoreSub1Name = "";

        switch (reportType) {

            case DEFAULT:

                scoreSub1Name = context.getString(R.string.handling_score);
                break;

            case ACCUSCORE:

                scoreSub1Name = context.getString(R.string.distracted_score);
                break;

            case LAFARGE:

                scoreSub1Name = context.getString(R.string.HarshBrakes);
                break;
        }

        return scoreSub1Name;
    }

    public String getScoreSub1Text() {

        String scoreSub1Text = "";

        switch (reportType) {

            case DEFAULT:

                scoreSub1Text = String.valueOf((int) scoreSub1);
                break;

            case ACCUSCORE:

                scoreSub1Text = String.valueOf((int) scoreSub1);
                break;

            case LAFARGE:

                scoreSub1Text = String.format("%1.2f", scoreSub1);
                break;
        }

        return scoreSub1Text;
    }

    public float getScoreSub2() {
        return scoreSub2;
    }

    /**
     * Each report type names sub-score 2 differently: focus, aggressive, or harsh acceleration.
     */
    public String getScoreSub2Name(Context context) {

        String scoreSub2Name = "";

        switch (reportType) {

            case DEFAULT:

                scoreSub2Name = context.getString(R.string.focus_score);
                break;

            case ACCUSCORE:

                scoreSub2Name = context.getString(R.string.aggressive_score);
                break;

            case LAFARGE:

                scoreSub2Name = context.getString(R.string.HarshAccelerations);
                break;
        }

        return scoreSub2Name;
    }

    public String getScoreSub2Text() {

        String scoreSub2Text = "";

        switch (reportType) {

            case DEFAULT:

                scoreSub2Text = String.valueOf((int) scoreSub2);
                break;

            case ACCUSCORE:

                scoreSub2Text = String.valueOf((int) scoreSub2);
                break;

            case LAFARGE:

                scoreSub2Text = String.format("%1.2f", scoreSub2);
                break;
        }

        return scoreSub2Text;
    }

    public String getTeamName() {
        return teamName;
    }


    public void setGroupRank(int groupRank) {
        this.groupRank = groupRank;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Takes an int that is widened to the float field, so fractional scores can be set only
     * through the full constructor.
     */
    public void setScoreMain(int scoreMain) {
        this.scoreMain = scoreMain;
    }

    public void setScoreSub1(int scoreSub1) {
        this.scoreSub1 = scoreSub1;
    }

    public void setScoreSub2(int scoreSub2) {
        this.scoreSub2 = scoreSub2;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
