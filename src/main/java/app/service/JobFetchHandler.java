/*
 * Handles the reply to a single-job query. The first returned job is wrapped as a BWJob and either
 * replaces the entry with the same id in the owner's job list or is appended to it. All list
 * changes happen under a lock on that list. The state listener, when set, is notified after every
 * reply, even an empty one, and also on failure.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Job;
import com.mivaren.context.PaginatedQueryHandler;
import app.log.DiagLog;

import java.util.ArrayList;

public class JobFetchHandler implements PaginatedQueryHandler {
    public final JobManager owner;
    public final JobManager.JobStateListener listener;
    public final int jobId;

    public JobFetchHandler(JobManager owner, int jobId, JobManager.JobStateListener listener) {
        this.owner = owner;
        this.jobId = jobId;
        this.listener = listener;
    }

    @Override
    public void Result(int offset, int count, int total, Object result) {
        ArrayList<Job> jobs = (ArrayList) result;
        DiagLog.startBuilder("GetJob ").append(this.jobId).append(" OK: (").append(total).append(") ").append(jobs).toString();
        // An empty reply leaves the list unchanged but still notifies the listener below.
        if (!jobs.isEmpty()) {
            synchronized (this.owner.jobs) {
                // Only the first job of the reply is used; any further jobs are ignored.
                BWJob bj = new BWJob((Job) jobs.get(0));
                boolean found = false;
                int i = 0;
                // Linear search by id, and the first match is replaced: for a list with ids 3, 7,
                // 9 and a reply with id 7, index 1 is overwritten.
                while (i < this.owner.jobs.size()) {
                    if (((BWJob) this.owner.jobs.get(i)).getId() == bj.getId()) {
                        this.owner.jobs.set(i, bj);
                        found = true;
                        break;
                    }
                    i++;
                }
                // A job that is not yet in the list is appended with mark 0.
                if (!found) {
                    JobManager.FilterMark mark = JobManager.FilterMark.unknown;
                    bj.setMark(0);
                    this.owner.jobs.add(bj);
                }
            }
        }
        if (this.listener != null) {
            this.listener.onStateChange();
        }
    }

    @Override
    public void OnFail(int error, String message) {
        String.valueOf(21);
        String.valueOf(error);
        if (this.listener != null) {
            String.valueOf(21);
            String.valueOf(error);
            this.listener.onStateChange();
        }
    }
}
