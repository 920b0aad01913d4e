/*
 * Keeps the job priority from before and after a _changePriority_ entry, next to the shared log
 * fields copied by BWJobLog's constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Job;
import com.mivaren.context.JobLogPriority;

public class BWJobLogPriority extends BWJobLog{
    private Job.Priority beforePriority;
    private Job.Priority afterPriority;

    public BWJobLogPriority(JobLogPriority jobLogPriority) {
        super(jobLogPriority);
        beforePriority = jobLogPriority.BeforeJobPriority();
        afterPriority = jobLogPriority.AfterJobPriority();
    }

    public Job.Priority getAfterPriority() {
        return afterPriority;
    }

    public Job.Priority getBeforePriority() {
        return beforePriority;
    }
}
