/*
 * Holds one report's eleven integer driving scores and answers per-section queries, where a
 * section index is the ordinal of a ScoreTypeDefault constant. getScoreValue is the hub:
 * getScoreColor and getScoreComment both sort its result into the same seven bands, so a section's
 * color and comment always match. getScoreCount and the main and sub indexes come from the enum,
 * so a caller looping from 0 to getScoreCount()-1 visits every section in declaration order. The
 * score fields are set only in the constructor.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.aaafoundation.fleet.R;

public class BWScorePersonalDefault extends BWScorePersonal {

    /**
     * Declaration order fixes each section index (TOTAL 0, HANDLING 1, FOCUS 2, ECO 3 and so on),
     * so reordering constants shifts every index callers pass in.
     */
    public enum ScoreTypeDefault {
        TOTAL, // main score
        HANDLING, // sub score #1
        FOCUS, // sub score #2
        ECO,
        ACC,
        BRAKE,
        CORN,
        JERK,
        SWERVE,
        PHONE,
        SPEED
    }

    /**
     * Stored exactly as passed and handed back unchanged by getScoreRawWeek.
     */
    private String scoreRawWeek;
    private int total;
    private int focus;
    private int eco;
    private int handling;
    private int acceleration;
    private int brake;
    private int cornering;
    private int jerk;
    private int swerve;
    private int phone;
    private int speed;

   /**
    * Callers must pass focus, then handling, then eco; this differs from both the field order and
    * the enum order (HANDLING before FOCUS), so swapping arguments compiles silently.
    */
   public BWScorePersonalDefault(BWScoreReportType reportType,
                                  String scoreWeek, 
                                  int total, 
                                  int focus, 
                                  int handling,
                                  int eco,
                                  int acceleration,
                                  int brake,
                                  int cornering,
                                  int jerk,
                                  int swerve,
                                  int phone,
                                  int speed)
     {
        // reportType is inherited from BWScorePersonal and set here, not by a super constructor.
        this.reportType = reportType;
        this.scoreRawWeek = scoreWeek;
        this.total = total;
        this.focus = focus;
        this.eco = eco;
        this.handling = handling;
        this.acceleration = acceleration;
        this.brake = brake;
        this.cornering = cornering;
        this.jerk = jerk;
        this.swerve = swerve;
        this.phone = phone;
        this.speed = speed;
    }

    public int getAcceleration() {
        return acceleration;
    }

    public int getBrake() {
        return brake;
    }

    public int getCornering() {
        return cornering;
    }

    public int getEco() {
        return eco;
    }

    public int getFocus() {
        return focus;
    }

    public int getHandling() {
        return handling;
    }

    public int getJerk() {
        return jerk;
    }

    public int getPhone() {
        return phone;
    }

    @Override
    public int getScoreColor(Context context, int scoreSect){
        float score = getScoreValue(scoreSect);
        // Seven bands from the highest down: 80 and up gives color_6, 70–79 color_5, 60–69
        // color_4, 50–69 drops one band every ten, 40–49 color_2, above 0 color_1, and 0 or
        // negative color_0. For example, 75 gives color_5, and 0 gives color_0, matching the "-"
        // that getScoreText shows.
        int onTop = score>= 80 ? R.color.score_color_6 :
                score>=70 ? R.color.score_color_5 :
                        score>=60 ? R.color.score_color_4 :
                                score>=50 ? R.color.score_color_3 :
                                        score>=40 ? R.color.score_color_2 :
                                                score >0 ? R.color.score_color_1 : R.color.score_color_0;
        return ContextCompat.getColor(context, onTop);
    }

    @Override
    public String getScoreComment(Context context, int scoreSect){
        float score = getScoreValue(scoreSect);
        // Same thresholds as getScoreColor, so text index equals color index; for example, 45
        // gives score_text_2 and color_2.
        int resId = score>=80 ? R.string.score_text_6 :
                score>=70 ? R.string.score_text_5 :
                        score>=60 ? R.string.score_text_4 :
                                score>=50 ? R.string.score_text_3 :
                                        score>=40 ? R.string.score_text_2 :
                                                score > 0 ? R.string.score_text_1 : R.string.score_text_0;
        return  context.getString(resId);
    }

    @Override
    public int getScoreCount(){
        // Eleven sections, one per enum constant.
        return ScoreTypeDefault.values().length;
    }

    @Override
    public int getScoreMainIndex(){
        return ScoreTypeDefault.TOTAL.ordinal();
    }

    @Override
    public int getScoreSub1Index(){
        return ScoreTypeDefault.HANDLING.ordinal();
    }

    @Override
    public int getScoreSub2Index(){
        return ScoreTypeDefault.FOCUS.ordinal();
    }

    @Override
    public String getScoreName(Context context, int scoreSect) {
        // There is no range check; an index outside 0–10 throws ArrayIndexOutOfBoundsException.
        ScoreTypeDefault scoreType = ScoreTypeDefault.values()[scoreSect];
        // Every constant has a case below, so the initial 0 never reaches getString for a valid
        // index.
        int nameResId = 0;
        switch (scoreType) {
            case TOTAL:
                nameResId = R.string.Total;
                break;
            case FOCUS:
                nameResId = R.string.Focus;
                break;
            case ECO:
                nameResId = R.string.Eco;
                break;
            case HANDLING:
                nameResId = R.string.Handling;
                break;
            case SPEED:
                nameResId = R.string.Speed;
                break;
            case ACC:
                nameResId = R.string.Acceleration;
                break;
            case BRAKE:
                nameResId = R.string.Brake;
                break;
            case CORN:
                nameResId = R.string.Cornering;
                break;
            case JERK:
                nameResId = R.string.Jerk;
                break;
            case SWERVE:
                nameResId = R.string.Swerve;
                break;
            case PHONE:
                nameResId = R.string.PhoneHandling;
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
        // A stored zero is treated as "no score" and shown as "-"; default is unreachable because
        // all constants are covered.
        ScoreTypeDefault scoreType = ScoreTypeDefault.values()[scoreSect];
        switch (scoreType) {
            case TOTAL:
                return total!=0 ? String.valueOf(total) : "-";
            case FOCUS:
                return focus!=0 ? String.valueOf(focus) : "-";
            case ECO:
                return eco!=0 ? String.valueOf(eco) : "-";
            case HANDLING:
                return handling!=0 ? String.valueOf(handling) : "-";
            case SPEED:
                return speed!=0 ? String.valueOf(speed) : "-";
            case ACC:
                return acceleration!=0 ? String.valueOf(acceleration) : "-";
            case BRAKE:
                return brake!=0 ? String.valueOf(brake) : "-";
            case CORN:
                return cornering!=0 ? String.valueOf(cornering) : "-";
            case JERK:
                return jerk!=0 ? String.valueOf(jerk) : "-";
            case SWERVE:
                return swerve!=0 ? String.valueOf(swerve) : "-";
            case PHONE:
                return phone!=0 ? String.valueOf(phone) : "-";
            default:
                return "";
        }
    }

    @Override
    public float getScoreValue(int scoreSect) {
        // Each int field widens to float to fit the shared signature; default is unreachable for a
        // valid index.
        ScoreTypeDefault scoreType = ScoreTypeDefault.values()[scoreSect];
        switch (scoreType) {
            case TOTAL:
                return total;
            case FOCUS:
                return focus;
            case ECO:
                return eco;
            case HANDLING:
                return handling;
            case SPEED:
                return speed;
            case ACC:
                return acceleration;
            case BRAKE:
                return brake;
            case CORN:
                return cornering;
            case JERK:
                return jerk;
            case SWERVE:
                return swerve;
            case PHONE:
                return phone;
            default:
                return 0;
        }
    }

    public int getSpeed() {
        return speed;
    }

    public int getSwerve() {
        return swerve;
    }

    public int getTotal() {
        return total;
    }
}
