/*
 * Wraps a list of score rows; score is null until something sets it.
 */
package com.talvolia.datamodel;

import java.util.ArrayList;

public class ScoreReportAccuscoreList {
    private ArrayList<ScoreReportAccuscore> score;

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<ScoreReportAccuscore> getScore() {
        return score;
    }

    public void setScore(ArrayList<ScoreReportAccuscore> score) {
        this.score = score;
    }
}
