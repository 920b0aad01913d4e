/*
 * Keeps the raw long times from before and after a start, end, due-date or estimate change;
 * formatting is left to callers.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogTime;

public class BWJobLogTime extends BWJobLog {
    private long beforeTime;
    private long afterTime;

    public BWJobLogTime(JobLogTime jobLogTime) {
        super(jobLogTime);
        beforeTime = jobLogTime.BeforeTime();
        afterTime = jobLogTime.AfterTime();
    }

    public long getAfterTime() {
        return afterTime;
    }

    public long getBeforeTime() {
        return beforeTime;
    }
}
