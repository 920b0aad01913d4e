/*
 * Holds one report's distance and five float scores and answers the same per-section queries as
 * the default scores, but for the rated sections a lower value is better. getScoreValue feeds
 * getScoreColor and getScoreComment. DISTANCE is left out of rating: it gets color_0 and an empty
 * comment, and its text comes from UnitFormatter instead of a two-decimal number. The main index
 * is TOTAL (1), and the sub indexes are BRAKE (2) and ACC (3), all enum ordinals.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.service.UnitFormatter;

import org.aaafoundation.fleet.R;

public class BWScorePersonalLafarge extends BWScorePersonal {

    /**
     * DISTANCE takes ordinal 0, so TOTAL is 1 here but 0 in ScoreTypeDefault; section indexes are
     * not interchangeable between the two classes.
     */
    public enum ScoreTypeLafarge {
        DISTANCE,
        TOTAL, // main score
        BRAKE, // sub score #1
        ACC, // sub score #2 
        SPEED,
        FATIGUE
    }

    private String scoreRawWeek;
    private String tripCategoryId;
    /**
     * A raw distance in meters rather than a score; it is passed to UnitFormatter.formatDistance
     * as is.
     */
    private float totalDistanceMeters;
    private float total;
    private float braking;
    private float acceleration;
    private float timeOfSpeed;
    private float fatigue;


    public BWScorePersonalLafarge(BWScoreReportType reportType,
                                  String scoreWeek,
                                  String tripCategory,
                                  float totalDistance_meters,
                                  float scoreTotal,
                                  float scoreBreaking,
                                  float scoreAcceleration,
                                  float scoreTimeOfSpeed,
                                  float scoreFatigue) {
        this.reportType = reportType;
        this.scoreRawWeek = scoreWeek;
        this.tripCategoryId = tripCategory;
        this.totalDistanceMeters = totalDistance_meters;
        this.total = scoreTotal;
        this.braking = scoreBreaking;
        this.acceleration = scoreAcceleration;
        this.timeOfSpeed = scoreTimeOfSpeed;
        this.fatigue = scoreFatigue;
    }

    @Override
    public int getScoreColor(Context context, int scoreSect){
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[scoreSect];        
        float score = getScoreValue(scoreSect);
        int onTop = R.color.score_color_0;
        // Three bands: up to 20 gives color_6, above 20 up to 50 gives color_4, and above 50 gives
        // color_1; for example, 35.5 gives color_4.
        if (scoreType!=ScoreTypeLafarge.DISTANCE) {
            // lower values are better here
            onTop = score <= 20 ? R.color.score_color_6 :
                    score <= 50 ? R.color.score_color_4 : R.color.score_color_1;
        }
        return ContextCompat.getColor(context, onTop);
    }

    @Override
    public String getScoreComment(Context context, int scoreSect){
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[scoreSect];        
        if (scoreType==ScoreTypeLafarge.DISTANCE) {
            return "";
        }
        float score = getScoreValue(scoreSect);
        // Four bands with an extra cut at 90, so the bands do not line up with getScoreColor; for
        // example, 70 gives score_text_2 while its color is color_1, and 95 gives score_text_1.
        int resId = score<= 20 ? R.string.score_text_4 :
                score<= 50 ? R.string.score_text_3 :
                        score<= 90 ? R.string.score_text_2 : R.string.score_text_1;
        return  context.getString(resId);
    }

    @Override
    public int getScoreCount(){
        return ScoreTypeLafarge.values().length;
    }

    @Override
    public int getScoreMainIndex(){
        return ScoreTypeLafarge.TOTAL.ordinal();
    }

    @Override
    public int getScoreSub1Index(){
        return ScoreTypeLafarge.BRAKE.ordinal();
    }

    @Override
    public int getScoreSub2Index(){
        return ScoreTypeLafarge.ACC.ordinal();
    }

    @Override
    public String getScoreName(Context context, int scoreSect) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[scoreSect];
        int nameResId = 0;
        switch (scoreType) {
            case DISTANCE:
                nameResId = R.string.TotalDistance;
                break;
            case TOTAL:
                nameResId = R.string.Total;
                break;
            case BRAKE:
                nameResId = R.string.HarshBrakes;
                break;
            case ACC:
                nameResId = R.string.HarshAccelerations;
                break;
            case SPEED:
                nameResId = R.string.TimeOfSpeed;
                break;
            case FATIGUE:
                nameResId = R.string.Fatigue;
                break;
        }
        return context.getString(nameResId);
    }

    @Override
    public String getScoreRawWeek(){
        return scoreRawWeek;
    }

    @Override
    public String getScoreText(Context context, int scoreSect) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[scoreSect];
        switch (scoreType) {
            // Putting default first does not change matching; it is reached only for a value with
            // no case, which no current constant is.
            default:
                return "";
            case DISTANCE:
            return UnitFormatter.formatDistance(
                    context, totalDistanceMeters, 0);
            case TOTAL:
                // String.format without a Locale uses the device default, so the decimal separator
                // may be a comma; for example, 3.456 becomes "3.46".
                return String.format("%1.2f", total);
            case BRAKE:
                return String.format("%1.2f", braking);
            case ACC:
                return String.format("%1.2f",acceleration);
            case SPEED:                
                return String.format("%1.2f", timeOfSpeed);
            case FATIGUE:
                return String.format("%1.2f",fatigue);            
        }
    }

    @Override
    public float getScoreValue(int scoreSect) {
        // DISTANCE returns meters, not a score, so callers averaging or comparing section values
        // must skip index 0.
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[scoreSect];
        switch (scoreType) {
            case DISTANCE:
                return totalDistanceMeters;
            case TOTAL:
                return total;
            case BRAKE:
                return braking;
            case ACC:
                return acceleration;
            case SPEED:
                return timeOfSpeed;
            case FATIGUE:
                return fatigue;
            default:
                return 0;
        }
    }
}
