/*
 * Names the source a BWScoreReport came from, which selects its range, labels and formats.
 */
package com.talvolia.datamodel;

public enum BWScoreReportType
{
	DEFAULT,
	ACCUSCORE,
	LAFARGE;
}
