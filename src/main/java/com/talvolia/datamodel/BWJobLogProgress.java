/*
 * Keeps the job progress from before and after a _changeProgress_ entry, next to the shared log
 * fields copied by BWJobLog's constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Job;
import com.mivaren.context.JobLogProgress;

public class BWJobLogProgress extends BWJobLog {
    private Job.Progress beforeProgress;
    private Job.Progress afterProgress;

    public BWJobLogProgress(JobLogProgress jobLogProgress) {
        super(jobLogProgress);
        beforeProgress = jobLogProgress.BeforeJobProgress();
        afterProgress = jobLogProgress.AfterJobProgress();
    }

    public Job.Progress getAfterProgress() {
        return afterProgress;
    }

    public Job.Progress getBeforeProgress() {
        return beforeProgress;
    }
}
