/*
 * Shows one job, identified by the id in the intent's KeyOrgId extra, as a list fragment plus a
 * job fragment under a header that offers a delete icon when the job can be deleted. If the job is
 * not yet in the job store, initWithServices shows progress, requests that single job from
 * FleetManager, and builds the header and content once the store reports a state change.
 * refreshViews acts as the back action; for an unfinished job with no invalid tasks and no missing
 * vehicle, it first asks whether to mark the job done. loadData asks to delete the job and leaves
 * the screen after the deletion completes. Dialog and callback code reaches the activity through
 * weak references.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import app.fleet.ui.BaseTtActivity;
import app.service.JobDetailCompletion;
import app.service.JobFetchHandler;
import app.service.JobManager;
import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.fleet.ui.JobFragment;
import app.ui.JobListFragment;
import app.util.AppUtils;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.aaafoundation.fleet.R;

public class JobDetailActivity extends BaseTtActivity {

    public static final int DEFAULT_SECTION = 0;

    public BWJob job;
    /**
     * -1 until initWithServices reads the extra, and it stays -1 when the extra is missing.
     */
    public int jobId = -1;
    public JobFragment taskFragment;

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        // The job id is read from the extra named KeyOrgId, with the current -1 as the default.
        jobId = getIntent().getIntExtra("KeyOrgId", jobId);

        // Assigns job as part of the test. A miss starts the fetch path and returns before the
        // header and content are built.
        if ((job = getFleetStore().findJob(jobId)) == null) {
            showProgress();
            JobManager fleetStore = getFleetStore();
            // Local copy for the fetch handler; the listener reads this.jobId again instead.
            int jobId = this.jobId;
            JobManager.JobStateListener listener = new JobManager.JobStateListener() {
                @Override
                public void onStateChange() {
                    // The job may still be missing from the store here. setupHeader then sees null
                    // and shows no delete icon, while setupContent still runs with the id.
                    JobDetailActivity.this.job = getFleetStore().findJob(JobDetailActivity.this.jobId);
                    // The UI rebuild is wrapped in runIfAlive rather than run directly from the
                    // listener.
                    runIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            setupHeader();
                            setupContent();
                            bottomLayout.removeAllViews();
                        }
                    });
                }
            };
            // Throws NullPointerException before any request is sent if the store is missing.
            Objects.requireNonNull(fleetStore);
            ArrayList<Long> jobIds = new ArrayList<>();
            // The id is widened to Long and sent as a one-element list to GetJobs, together with
            // the fetch handler and listener.
            jobIds.add(Long.valueOf(jobId));
            FleetManager.GetJobs(jobIds, 1, 1, new JobFetchHandler(fleetStore, jobId, listener));
            // Returning here leaves building the header and content to the listener.
            return;
        }

        setupHeader();
        setupContent();
        bottomLayout.removeAllViews();
    }

    @Override
    public void refreshViews() {
        // With no store or no job this method does nothing, so the screen stays open.
        JobManager fleetStore = getFleetStore();
        if (fleetStore != null) {
            BWJob job = this.job;
            if (job != null) {
                // A job that is already done skips the dialog and goes straight back.
                if (job.getProgress() != Job.Progress.done) {
                    // every task is valid, so offer to mark the job as done
                    if (!findPendingTasksForJob(fleetStore, jobId) && !this.job.isVehicleMissing()) {
                        // findPendingTasksForJob checks the job held in the store's list, matched
                        // by id, not this.job. The weak reference lets the dialog listeners skip
                        // their work once the activity is gone.
                        final WeakReference<BaseTtActivity> activityRef = new WeakReference<>(this);
                        AppUtils.showYesNoDialog(this, "", getResources().getString(R.string.update_job_to_done_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        JobDetailActivity activity = (JobDetailActivity) activityRef.get();
                                        if (activity == null) {
                                            return;
                                        }
                                        // Moves the job from its current progress to done with no
                                        // listener, then goes back right away.
                                        activity.getFleetStore().updateJobProgress(
                                                activity.job.getId(), activity.job.getProgress(), Job.Progress.done, null);
                                        activity.onBackPressed();
                                        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        JobDetailActivity activity = (JobDetailActivity) activityRef.get();
                                        if (activity == null) {
                                            return;
                                        }
                                        // Declining leaves the job unchanged and still goes back.
                                        activity.onBackPressed();
                                        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                    }
                                }
                        );
                        // Returning keeps the unconditional back navigation below from running
                        // while the dialog is open.
                        return;
                    }
                }

                super.onBackPressed();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        }
    }

    @Override
    public void loadData() {
        // The positive handler is an UpdateHandler holding this weak reference; the negative one
        // does nothing.
        final WeakReference<BaseTtActivity> activityRef = new WeakReference<>(this);
        AppUtils.showYesNoDialog(this, "", getResources().getString(R.string.delete_job_text),
                new UpdateHandler(activityRef) {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BaseTtActivity activity = activityRef.get();
                        if (activity == null) {
                            return;
                        }

                        // Progress stays shown until the deletion listener dismisses it.
                        activity.showProgress();
                        JobManager fleetStore = activity.getFleetStore();
                        int jobId = JobDetailActivity.this.jobId;
                        // The Callback is tied to this UpdateHandler, which holds the same weak
                        // reference.
                        JobManager.JobTaskListener listener = new UpdateHandler.Callback(this) {
                            @Override
                            public void onComplete() {
                                // The reference is checked again inside the Runnable, because the
                                // activity can be released between scheduling and running.
                                BaseTtActivity ttActivity = activityRef.get();
                                if (ttActivity == null) {
                                    return;
                                }
                                ttActivity.runIfAlive(new Runnable() {
                                    @Override
                                    public void run() {
                                        JobDetailActivity activity = (JobDetailActivity) activityRef.get();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.dismissProgress();
                                        activity.onBackPressed();
                                        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                    }
                                });
                            }
                        };
                        Objects.requireNonNull(fleetStore);
                        // JobDetailCompletion gets the store and the listener, whose onComplete
                        // dismisses progress and goes back.
                        FleetManager.DeleteJob(jobId, new JobDetailCompletion(fleetStore, listener));
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // canceled
                    }
                }
        );
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Returns true as soon as the first job with a matching id has a task whose isValid() is
     * false. No matching job, or an empty task list, gives false; for tasks valid, invalid, valid
     * it returns true after the second. The scan holds the lock on jobManager.jobs, so code that
     * locks the same list cannot change it mid-iteration.
     */
    private boolean findPendingTasksForJob(JobManager jobManager, int jobId) {
        boolean foundTaskNotDone = false;

        synchronized (jobManager.jobs) {
            Iterator<BWJob> iter = jobManager.jobs.iterator();
            while (iter.hasNext()) {
                BWJob job = iter.next();

                if (job.getId() == jobId) {
                    for (BWJobTask task : job.getTasks()) {
                        if (!task.isValid()) {
                            foundTaskNotDone = true;
                            break;
                        }
                    }
                    // Only the first job with the id is checked.
                    break;
                }
            }
        }
        return foundTaskNotDone;
    }

    public final void setupContent() {
        // Clears earlier rows so that a rebuild after the fetch does not stack fragments.
        scrollLayout.removeAllViews();
        JobListFragment jobFragment = new JobListFragment();
        Bundle jobArgs = new Bundle();
        // Both fragments receive the job id under KeyJobId, not the job object.
        jobArgs.putInt("KeyJobId", this.jobId);
        jobFragment.setArguments(jobArgs);
        commitFragment(scrollLayout.getId(), jobFragment, null);

        JobFragment infoFragment = new JobFragment();
        Bundle infoArgs = new Bundle();
        infoArgs.putInt("KeyJobId", this.jobId);
        infoFragment.setArguments(infoArgs);
        // Only the JobFragment is kept, as taskFragment.
        taskFragment = infoFragment;
        addToScroll(infoFragment);
    }

    public final void setupHeader() {
        Resources rs = getResources();

        topLayout.removeAllViews();

        // canDelete is false when job is null, and the icon argument is then 0.
        boolean canDelete = job != null && job.canDelete(this);
        addToHeader(HeaderFragment.newInstanceWithIcon(rs.getString(R.string.job_details), true,
                canDelete ? R.drawable.ic_delete_black : 0));
    }

    /**
     * Delete confirmation: keeps a weak reference to the screen, which its Callback (the listener
     * of the deletion) reaches through handler.
     */
    public static abstract class UpdateHandler implements DialogInterface.OnClickListener {
        /**
         * Weak, so a dialog that outlives the activity does not keep it.
         */
        public final WeakReference<BaseTtActivity> activityRef;

        public UpdateHandler(WeakReference<BaseTtActivity> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Subclasses supply the JobTaskListener methods; handler is the confirmation click handler
         * that created the callback.
         */
        public static abstract class Callback implements JobManager.JobTaskListener {
            public final UpdateHandler handler;

            public Callback(UpdateHandler handler) {
                this.handler = handler;
            }
        }
    }
}
