/*
 * Abstract contract for a personal score report: subclasses supply a count of score elements,
 * per-element text, value, name, colour and comment, three index getters and a raw week string.
 */
package com.talvolia.datamodel;

import android.content.Context;

public abstract class BWScorePersonal {
    /**
     * Public and mutable, starting at DEFAULT.
     */
    public BWScoreReportType reportType = BWScoreReportType.DEFAULT;

    public abstract String getScoreComment(Context context, int elementNumber);

    public abstract int getScoreColor(Context context, int elementNumber);

    public abstract int getScoreCount();

    public abstract int getScoreMainIndex();

    public abstract String getScoreName(Context context, int elementNumber);

    public abstract String getScoreRawWeek();

    public abstract int getScoreSub1Index();

    public abstract int getScoreSub2Index();

    public abstract String getScoreText(Context context, int elementNumber);

    public abstract float getScoreValue(int elementNumber);

}
