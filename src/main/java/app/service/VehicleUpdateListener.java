/*
 * After a job's vehicle update completes, sets the new vehicle on every cached copy of that job in
 * the manager's list. This covers top-level jobs and jobs reached through their links, all under a
 * lock on the list. A job update is broadcast only if some copy changed. The progress listener,
 * when set, is then told of success; a failure is reported with a fixed message and code 0.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;

import java.util.Iterator;

public class VehicleUpdateListener implements CompletionListener {
    public final JobManager.ProgressCallback listener;
    public final JobManager owner;
    public final int jobId;
    public final BWVehicleIdentity vehicle;

    public VehicleUpdateListener(JobManager owner, int jobId, BWVehicleIdentity vehicle, JobManager.ProgressCallback listener) {
        this.owner = owner;
        this.jobId = jobId;
        this.vehicle = vehicle;
        this.listener = listener;
    }

    @Override
    public void OnSuccess() {
        JobManager jobManager = this.owner;
        int jobId = this.jobId;
        BWVehicleIdentity vehicle = this.vehicle;
        synchronized (jobManager.jobs) {
            boolean modified = false;
            // The loop does not stop at the first match, because the same job id can appear both
            // as a top-level job and inside other jobs' links.
            Iterator it = jobManager.jobs.iterator();
            while (it.hasNext()) {
                BWJob job = (BWJob) it.next();
                if (job.getId() == jobId) {
                    job.setVehicle(vehicle);
                    modified = true;
                }
                // Links are scanned for every job, including the one just updated above.
                for (BWJobLink link : job.getLinks()) {
                    BWJob jl = link.getLinkedJob();
                    if (jl.getId() == jobId) {
                        jl.setVehicle(vehicle);
                        modified = true;
                    }
                }
            }
            if (modified) {
                // The broadcast is made while the list lock is still held.
                jobManager.broadcastJobUpdate(jobId);
            }
        }
        if (this.listener != null) {
            // The listener is called outside the lock, and also when nothing in the list changed.
            this.listener.onSuccess();
        }
    }

    @Override
    public void OnFail(int error, String message) {
        if (this.listener != null) {
            this.listener.onFailure("updateJobVehicle KO", 0);
        }
    }
}
