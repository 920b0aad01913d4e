/*
 * Keeps the task from before and after a task-value change. Each one is wrapped through
 * BWJobTask.newInstance, so it arrives as the subclass matching its task type.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogTask;

public class BWJobLogTask extends BWJobLog{
    private BWJobTask beforeTask;
    private BWJobTask afterTask;

    public BWJobLogTask(JobLogTask jobLogTask) {
        super(jobLogTask);
        beforeTask = BWJobTask.newInstance(jobLogTask.BeforeTask());
        afterTask = BWJobTask.newInstance(jobLogTask.AfterTask());
    }

    public BWJobTask getAfterTask() {
        return afterTask;
    }

    public BWJobTask getBeforeTask() {
        return beforeTask;
    }
}
