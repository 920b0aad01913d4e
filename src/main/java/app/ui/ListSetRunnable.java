/*
 * Holds a fragment and a log list so that fragment.showJobLogs(logs) can run later, on whichever
 * thread executes this Runnable.
 */
package app.ui;

import java.util.List;

public class ListSetRunnable implements Runnable {
    public final JobLogsFragment fragment;
    public final List logs;

    public ListSetRunnable(JobLogsFragment jobLogsFragment, List list) {
        fragment = jobLogsFragment;
        logs = list;
    }

    public void run() {
        fragment.showJobLogs(logs);
    }
}
