/*
 * Handles a page of job logs. Each returned JobLog becomes a BWJobLog, except entries of type
 * _unknown_ or _addTaskValue_ and entries with no job. The list goes to the logs fragment reached
 * through the listener's weak fragment reference. If that fragment is gone nothing happens. An
 * empty result or a failure shows the fragment's empty state.
 */
package app.service;

import app.ui.JobLogsFragment;
import app.ui.JobLogsFragment.LogsListener;
import app.ui.ListSetRunnable;
import com.talvolia.datamodel.BWJobLog;
import com.mivaren.context.JobLog;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public class JobLogsHandler implements PaginatedQueryHandler {
    public final JobManager.JobEventListener listener;

    public JobLogsHandler(JobManager jobManager, JobManager.JobEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void Result(int offset, int count, int total, Object result) {
        String msg = "GetJobLogs OK: " + offset + "/" + count + " (" + total + ") " + result;
        ArrayList<JobLog> jobLogs = (ArrayList) result;
        ArrayList<BWJobLog> bll = new ArrayList();
        ArrayList<JobLog> xjobLogs = jobLogs;
        int N = xjobLogs.size();
        for (int i = 0; i < N; i++) {
            JobLog jl = (JobLog) xjobLogs.get(i);
            JobLog.Type jlType = jl.Type();
            // Example: for three logs, one of type _unknown_ and one whose Job() is null, a single
            // BWJobLog remains.
            if (!(jlType == JobLog.Type._unknown_ || jlType == JobLog.Type._addTaskValue_ || jl.Job() == null)) {
                bll.add(BWJobLog.newInstance(jl));
            }
        }
        if (this.listener != null) {
            // This cast throws if the listener is any JobEventListener other than a LogsListener.
            JobLogsFragment logsFragment = (JobLogsFragment) ((LogsListener) this.listener).fragmentRef.get();
            if (logsFragment != null) {
                if (bll.size() > 0) {
                    // The list is passed to the fragment's postToActivity wrapped in a
                    // ListSetRunnable instead of being set here directly.
                    logsFragment.postToActivity(new ListSetRunnable(logsFragment, bll));
                } else {
                    logsFragment.showEmptyState(true);
                }
            }
        }
    }

    @Override
    public void OnFail(int error, String message) {
        String.valueOf(22);
        String.valueOf(error);
        if (this.listener != null) {
            String.valueOf(22);
            String.valueOf(error);
            JobLogsFragment logsFragment = (JobLogsFragment) ((LogsListener) this.listener).fragmentRef.get();
            if (logsFragment != null) {
                logsFragment.showEmptyState(true);
            }
        }
    }
}
