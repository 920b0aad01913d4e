/*
 * Gives the group score-report PageResult a concrete class name, adding nothing.
 */
package com.talvolia.datamodel;

public class PageScoreReportLafargeGroup extends PageResult<ScoreReportLafargeGroup> {

}
