/*
 * Keeps an in-memory list of jobs fetched through FleetManager, filters it for display, and
 * applies local edits to jobs and their tasks, announcing each change with a local broadcast.
 * refreshJobs replaces the whole list from one remote page. The update methods send a change
 * remotely and, in the completion listener, write either the new value (success) or the previous
 * value (failure) into the local copy through the private setters. Every read or write of the list
 * is synchronized on the jobs list itself. filter and broadcaster are dereferenced without null
 * checks, so they must be assigned before any of these methods run.
 */
package app.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.JobTask;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Local job repository
 *
 * Local broadcasts are emitted when the job list is refreshed and when a job is created or updated.
 */

public class JobManager implements AppService {

    /**
     * Stored in each BWJob as its ordinal; refreshJobs marks every fetched job as filtered, and
     * getFilteredJobs keeps only marked jobs when a filter is active.
     */
    public enum FilterMark { unknown, filtered }

    public interface JobTaskListener {
        void onComplete();
    }

    public interface JobCreateListener {
    }

    public interface JobUpdateListener {
    }

    public interface JobFilterListener {
    }

    public interface JobLinkListener {
    }

    public interface JobEventListener {
    }

    /**
     * Callback with no arguments that notifies a listener of a job state change.
     */
    public interface JobStateListener {
        void onStateChange();
    }

    public OrganizationService organizationService;

    /**
     * Current filter; refreshJobs merges the requested filter into it and getFilteredJobs reads
     * its progress and priority lists.
     */
    public BWJobFilter filter;
    public LocalBroadcastManager broadcaster ;

    public Context context;

    /**
     * Also serves as the lock for every access to the list, so iteration and replacement never
     * interleave.
     */
    public final ArrayList<BWJob> jobs = new ArrayList<>();

    /**
     * Wall-clock milliseconds of the last successful fetch; reset sets it back to 0.
     */
    public long lastFetchTime ;

    /**
     * Counts reported by the last fetch; their comparison decides the hasMore flag passed to
     * ResultCallback.
     */
    public int loadedCount ;
    public int totalCount ;

    public interface ResultCallback {
        void onSuccess(final boolean hasMore);
        void onFailure(final String error);
    }

    public interface CommentsCallback {
        void onCommentsLoaded(final List<BWComment> result);
        void onError(final String error);

    }

    public interface CommentCallback {
        void onCommentPosted(final BWComment result);
        void onError(final String error);
    }
    /**
     * The int argument of onFailure is 0 for remote failures in this class, and a separate code
     * for the local refusal in updateJobTask.
     */
    public static abstract class ProgressCallback {
        public abstract void onSuccess();
        public abstract void onFailure(final String s, final int errorCode);
    }

    public enum DateField {
        dueDate, startTime, endTime, startTimeEstimate, endTimeEstimate
    }

    /**
     * Linear search under the list lock; returns the first job with that id, or null when none
     * matches.
     */
    public BWJob findJob(final int id) {
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == id) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock.
     */
    public ArrayList<BWJob> getFilteredJobs() {
        ArrayList<BWJob> filteredJobs;
        synchronized (jobs) {
            List<Job.Progress> filteredProgress = filter.getProgresses();
            List<Job.Priority> filteredPriority = filter.getPriorities();
            // When both filter lists are empty, the else branch copies every job, including
            // unmarked ones.
            if (!filteredProgress.isEmpty() || !filteredPriority.isEmpty()) {
                filteredJobs = new ArrayList<>();
                for (BWJob job : jobs) {
                    if (job.getMark() == FilterMark.filtered.ordinal()) {
                        // An empty list means no constraint; for example, progresses [done] with
                        // no priorities keeps each marked job whose progress is done, whatever its
                        // priority.
                        boolean progressOK = filteredProgress.isEmpty();
                        for (Job.Progress p : filteredProgress) {
                            if (job.getProgress() == p) {
                                progressOK = true;
                                break;
                            }
                        }
                        if (progressOK) {
                            boolean priorityOK = filteredPriority.isEmpty();
                            for (Job.Priority p : filteredPriority) {
                                if (job.getPriority() == p) {
                                    priorityOK = true;
                                    break;
                                }
                            }
                            if (priorityOK) {
                                filteredJobs.add(job);
                            }
                        }
                    }
                }
            }
            else filteredJobs = new ArrayList<>(jobs);
        }

        return filteredJobs;
    }

    /**
     * Counts jobs in the filtered view whose progress is anything other than done.
     */
    public long getActiveJobCount() {
        long count = 0;
        for (BWJob job : getFilteredJobs()) {
            if (job.getProgress() != Job.Progress.done) count++;
        }
        return count;
    }

    /*
     Fetches the jobs again unless the refresh is not forced, the filter is unchanged and the cached list is still valid.
    */
    public void refreshJobs(final BWJobFilter filter, final boolean force, final ResultCallback callback) {
        this.filter.updateLocalParameters(filter);

        // Decides between a remote fetch and answering immediately from the cached counts.
        if (force || !BWJobFilter.isEqual(this.filter, filter) || System.currentTimeMillis() - lastFetchTime >= 0) {
            // Requests page 1 with a page size of 50 and two empty lists.
            FleetManager.GetJobs(new ArrayList<>(), new ArrayList<>(), 1, 50, new PaginatedQueryHandler() {
                @Override
                public void Result(int loadedCount, int totalCount, int page, Object result) {
                    ArrayList<Job> jobs = (ArrayList<Job>) result;
                    String s = "GetJobs OK: " + loadedCount + "/" + totalCount + " (" + page + ") " + jobs;
                    // Remote state is recorded only after a successful result, so a failed fetch
                    // leaves the old list and counters untouched.
                    lastFetchTime = System.currentTimeMillis();
                    JobManager.this.filter.updateDistantParameters(filter);
                    JobManager.this.loadedCount = loadedCount;
                    JobManager.this.totalCount = totalCount;
                    synchronized (JobManager.this.jobs) {
                        // The list is cleared and rebuilt inside one lock, so readers see either
                        // the old list or the new one, never a partial list.
                        JobManager.this.jobs.clear();
                        for (Job job : jobs) {
                            BWJob j = new BWJob(job);
                            j.setMark(FilterMark.filtered.ordinal());
                            JobManager.this.jobs.add(j);
                        }
                    }
                    broadcastJobListUpdate();
                    // hasMore is true when fewer jobs were loaded than exist; for example, 50
                    // loaded of 120 gives true.
                    if (callback != null)
                        callback.onSuccess(loadedCount < totalCount);
                }

                @Override
                public void OnFail(int errorCode, String errorMessage) {
                    if (callback != null) {
                        // The error string is a fixed prefix, a slash and the remote error code;
                        // the remote message is dropped.
                        callback.onFailure(String.valueOf(21) + "/" + String.valueOf(errorCode));
                    }
                }
            });
        }
        else {
            if (callback != null) {
                // Same hasMore rule as a fresh fetch, computed from the cached counts.
                callback.onSuccess(!(loadedCount >= totalCount));
            }
        }
    }

    public void reset() {
        filter.reset();
        synchronized (jobs) {
            jobs.clear();
        }
        lastFetchTime = 0;
        // Setting both counts to 1 makes hasMore false until the next fetch.
        loadedCount = 1;
        totalCount = 1;
    }

    private void broadcastJobListUpdate() {
        Intent i = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATE");
        broadcaster.sendBroadcast(i);
    }

    public void broadcastJobCreate(final int jobId) {
        Intent i = new Intent("com.talvolia.broadcast.JOB_CREATE");
        i.putExtra("JOB_ID", jobId);
        broadcaster.sendBroadcast(i);
    }

    public void broadcastJobUpdate(final int jobId) {
        Intent i = new Intent("com.talvolia.broadcast.JOB_UPDATE");
        i.putExtra("JOB_ID", jobId);
        broadcaster.sendBroadcast(i);
    }

    //=========================================Step jobs update================================================
    /*
    JOB STAGES
   */
    private void setJobProgress(final int jobLocalId, final Job.Progress currentValue) {

        // Updates the job itself and also every copy of it reached through another job's links, so
        // linked views show the same progress; only one broadcast is sent, however many copies
        // changed.
        synchronized (jobs) {
            boolean broadcast = false;
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    job.setProgress(currentValue);
                    broadcast = true;
                }
                for (BWJobLink link : job.getLinks()) {
                    BWJob j = link.getLinkedJob();
                    if (j.getId() == jobLocalId) {
                        j.setProgress(currentValue);
                        broadcast = true;
                    }
                }
            }
            if (broadcast) broadcastJobUpdate(jobLocalId);
        }
    }

    /**
     * Sends a transition to progressing only from backlog or ready; other states, or an unknown
     * id, do nothing.
     */
    public void startJob(final int jobLocalId) {
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    if (job.getProgress() == Job.Progress.backlog || job.getProgress() == Job.Progress.ready) {
                        updateJobProgress(jobLocalId, job.getProgress(), Job.Progress.progressing, null);
                    }
                    // Stops at the first job with that id, whether or not a transition was sent.
                    return;
                }
            }
        }
    }

    //=============================== TASKS update =================================
    private void setTaskText(final int jobLocalId, final int taskRemoteId, final String taskLabel, final String currentValue) {
        // A task must match id, title and type before it is changed; a match on id and title with
        // another type is left unchanged and sends no broadcast.
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskRemoteId) {
                            if (task.getTitle().equals(taskLabel)) {
                                if (task.getJobTaskType() == JobTask.JobTaskType._text_) {
                                    ((BWJobTaskText)task).setCurrentValue(currentValue);
                                    broadcastJobUpdate(jobLocalId);
                                }
                                else if (task.getJobTaskType() == JobTask.JobTaskType._text_enum_) {
                                    ((BWJobTaskTextEnum)task).setCurrentValue(currentValue);
                                    broadcastJobUpdate(jobLocalId);
                                }
                                // Stops scanning the tasks at the first id-and-title match.
                                break;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Same matching rules as setTaskText, but only for date tasks; the value is a long timestamp.
     */
    public void setTaskDate(final int jobLocalId, final int taskRemoteId, final String taskLabel, final long currentValue) {
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskRemoteId) {
                            if (task.getTitle().equals(taskLabel)) {
                                if (task.getJobTaskType() == JobTask.JobTaskType._date_) {
                                    ((BWJobTaskDate)task).setCurrentValue(currentValue);
                                    broadcastJobUpdate(jobLocalId);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching rules, for number tasks only.
     */
    public void setTaskNumber(final int jobLocalId, final int taskRemoteId, final String taskLabel, final double currentValue) {
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskRemoteId) {
                            if (task.getTitle().equals(taskLabel)) {
                                if (task.getJobTaskType() == JobTask.JobTaskType._number_) {
                                    ((BWJobTaskNumber)task).setCurrentValue(currentValue);
                                    broadcastJobUpdate(jobLocalId);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching rules, for boolean tasks only.
     */
    public void setTaskBoolean(final int jobLocalId, final int taskRemoteId, final String taskLabel, final boolean currentValue) {
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskRemoteId) {
                            if (task.getTitle().equals(taskLabel)) {
                                if (task.getJobTaskType() == JobTask.JobTaskType._boolean_) {
                                    ((BWJobTaskBoolean)task).setCurrentValue(currentValue);
                                    broadcastJobUpdate(jobLocalId);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes only the local copy, on the job and on linked copies, with no remote call, then
     * broadcasts once if any copy matched.
     */
    public void setJobTimestamp(final int jobLocalId, final DateField dateField, final long timestamp) {
        synchronized (jobs) {
            boolean broadcast = false;
            for (BWJob job : jobs) {
                if (job.getId() == jobLocalId) {
                    switch (dateField) {
                        case dueDate: job.setDueTimeStamp(timestamp); broadcast = true; break;
                        // Setting an actual start or end time also overwrites the matching
                        // estimate, so the two agree afterwards.
                        case startTime: job.setStartTimeStamp(timestamp); job.setStartTimeStampEstimate(timestamp); broadcast = true; break;
                        case endTime: job.setEndTimeStamp(timestamp); job.setEndTimeStampEstimate(timestamp); broadcast = true; break;
                        case startTimeEstimate: job.setStartTimeStampEstimate(timestamp); broadcast = true; break;
                        case endTimeEstimate: job.setEndTimeStampEstimate(timestamp); broadcast = true; break;
                    }
                }
                for (BWJobLink link : job.getLinks()) {
                    BWJob j = link.getLinkedJob();
                    if (j.getId() == jobLocalId) {
                        switch (dateField) {
                            case dueDate: j.setDueTimeStamp(timestamp); broadcast = true; break;
                            case startTime: j.setStartTimeStamp(timestamp); j.setStartTimeStampEstimate(timestamp); broadcast = true; break;
                            case endTime: j.setEndTimeStamp(timestamp); j.setEndTimeStampEstimate(timestamp); broadcast = true; break;
                            case startTimeEstimate: j.setStartTimeStampEstimate(timestamp); broadcast = true; break;
                            case endTimeEstimate: j.setEndTimeStampEstimate(timestamp); broadcast = true; break;
                        }
                    }
                }
            }
            if (broadcast) broadcastJobUpdate(jobLocalId);
        }
    }

    // ====================== Remote job update ===============================

    public void updateJobProgress(final int jobLocalId, final Job.Progress progressOrigin, final Job.Progress progressTarget,
                                  final ProgressCallback callback) {
        // The local list is not touched before the remote answer; setJobProgress runs only inside
        // the listener.
        FleetManager.UpdateJobProgress(jobLocalId, progressTarget, new CompletionListener() {
            @Override
            public void OnSuccess() {
                String s = "UpdateJobProgress OK: to '" + progressTarget + "'";
                setJobProgress(jobLocalId, progressTarget);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                String s = "UpdateJobProgress KO: to '" + progressTarget + "'";
                // On failure the local job is set back to progressOrigin, which undoes any earlier
                // optimistic change made by the caller.
                setJobProgress(jobLocalId, progressOrigin);
                if (callback != null)
                    callback.onFailure(s, 0);
            }
        });
    }

    /**
     * Writes a text task remotely, then mirrors the result locally; on success it also tries to
     * start the job.
     */
    public void updateJobTask(final int jobId, final int taskRemoteId, final String taskLabel,
                              final String previousValue, final String value, final ProgressCallback callback) {
        // Clearing a value (null) is refused locally when the job is done and the task is required
        // on done.
        if (value == null) {
            synchronized (jobs) {
                for (BWJob job : jobs) {
                    if (job.getId() == jobId) {
                        if (job.getProgress() == Job.Progress.done) {
                            for (BWJobTask task : job.getTasks()) {
                                if (task.getId() == taskRemoteId && task.getTitle().equals(taskLabel)) {
                                    if (task.isRequiredOnDone()) {
                                        // Restores the previous text locally and fails with a
                                        // local code, so no remote call is made.
                                        setTaskText(jobId, taskRemoteId, taskLabel, previousValue);
                                        if (callback != null)
                                            callback.onFailure("UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk",
                                                    192);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        FleetManager.UpdateJobTaskText(jobId, taskLabel, value, new CompletionListener() {
            @Override
            public void OnSuccess() {
                setTaskText(jobId, taskRemoteId, taskLabel, value);
                // A successful task edit moves a backlog or ready job to progressing through
                // startJob.
                startJob(jobId);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                String s = "UpdateJobTask KO: to '" + value + "'";
                // On failure the local task is set back to previousValue.
                setTaskText(jobId, taskRemoteId, taskLabel, previousValue);
                if (callback != null)
                    callback.onFailure(s, 0);
            }
        });
    }

}
