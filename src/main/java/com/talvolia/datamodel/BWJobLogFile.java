/*
 * Adds the file title from before and after the change to the shared log fields; newInstance
 * builds it for _addFile_ entries.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogFile;

public class BWJobLogFile extends BWJobLog {
    private String beforeTitle;
    private String afterTitle;

    public BWJobLogFile(JobLogFile jobLogFile) {
        super(jobLogFile);
        beforeTitle = jobLogFile.BeforeTitle();
        afterTitle = jobLogFile.AfterTitle();
    }

    public String getAfterTitle() {
        return afterTitle;
    }

    public String getBeforeTitle() {
        return beforeTitle;
    }
}
