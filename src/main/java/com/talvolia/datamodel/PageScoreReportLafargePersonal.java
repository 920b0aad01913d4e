/*
 * Gives the personal score-report PageResult a concrete class name, adding nothing.
 */
package com.talvolia.datamodel;

public class PageScoreReportLafargePersonal extends PageResult<ScoreReportLafargePersonal> {

}
