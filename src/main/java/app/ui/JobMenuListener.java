/*
 * Handles a tap on a job row's progress control in JobListAdapter by offering a popup menu of
 * progress states. Before the menu opens, it checks in order that the activity is still alive,
 * that the holder has a job, that the job is not locked for the assignee, and that the user may
 * edit its progress. The last two failures are reported through the adapter. A chosen item hands
 * the owner, holder, job and new Job.Progress to JobListAdapter.changeProgress.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Job;

import app.fleet.ui.BaseTtActivity;

import org.aaafoundation.fleet.R;

public class JobMenuListener implements View.OnClickListener
{
    public final JobListAdapter owner;
    public final JobListAdapter.ViewHolder holder;

    public JobMenuListener(JobListAdapter owner, JobListAdapter.ViewHolder holder)
    {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        // activityRef yields null once the activity is gone, and then the tap is ignored.
        BaseTtActivity activity = owner.activityRef.get();
        if (activity == null) {
            return;
        }

        BWJob job = holder.job;
        if (job == null) {
            return;
        }

        // The lock check comes before the permission check, so a locked job shows the locked
        // message even if its progress could otherwise be edited.
        if (job.isLockedForAssignee(activity)) {
            owner.showLockedMessage(job);
            return;
        }

        if (!job.canEditProgress(activity)) {
            owner.showPermissionDenied(job);
            return;
        }

        // Anchored to the holder's progress text, so the menu opens beside it.
        PopupMenu popup = new PopupMenu(activity, holder.progressText);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // holder.job is read again at selection time, because the recycled holder may be
                // bound to another job, or to none, after the menu opened.
                final BWJob job =  holder.job;
                if (job == null) {
                    return true;
                }

                switch (item.getItemId()) {
                    case R.id.item_backlog: {
                        JobListAdapter.changeProgress(owner, holder, job, Job.Progress.backlog);
                        return true;
                    }
                    case R.id.item_ready: {
                        JobListAdapter.changeProgress(owner, holder, job, Job.Progress.ready);
                        return true;
                    }
                    case R.id.item_progressing: {
                        JobListAdapter.changeProgress(owner, holder, job, Job.Progress.progressing);
                        return true;
                    }
                    case R.id.item_done: {
                        JobListAdapter.changeProgress(owner, holder, job, Job.Progress.done);
                        return true;
                    }
                    // Unknown items are still reported as handled, which closes the menu without a
                    // change.
                    default:
                        return true;
                }
            }

        });

        popup.inflate(R.menu.menu_job_progress);
        popup.show();
    }
}
