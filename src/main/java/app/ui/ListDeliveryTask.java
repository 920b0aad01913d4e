/*
 * When run, hands a list of items to a job list fragment's updateJobs, so the update can be posted
 * as a task.
 */
package app.ui;

import java.util.ArrayList;

public class ListDeliveryTask implements Runnable {
    public final JobListFragment jobList;
    public final ArrayList items;

    public ListDeliveryTask(JobListFragment jobList, ArrayList items) {
        this.jobList = jobList;
        this.items = items;
    }

    @Override
    public void run() {
        jobList.updateJobs(items);
    }
}
