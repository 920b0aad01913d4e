/*
 * Redraws the list rows affected by a change to one job. It scans the fragment's job adapter, and
 * for each row whose job has the given id or links to it, it puts a fresh copy from the job
 * manager at the same position, or drops the row when the job is no longer found.
 */
package app.ui;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;

public class JobRowRefreshRunnable implements Runnable {
    public final JobListFragment owner;
    public final int jobId;

    public JobRowRefreshRunnable(JobListFragment fragment, int jobId)
    {
        owner = fragment;
        this.jobId = jobId;
    }

    @Override
    public void run()
    {
        // With no adapter there are no rows to redraw.
        if (owner.jobAdapter == null)
            return;

        // find and redraw the parent/child-linked job
        int i = 0;
        while (i < owner.jobAdapter.getCount()) {
            BWJob item = owner.jobAdapter.getItem(i);
            if (item != null) {
                boolean locate = false;
                if (jobId == item.getId()) {
                    locate = true;
                } else {
                    // see if we are linked to this job
                    for (BWJobLink link : item.getLinks()) {
                        if (jobId == link.getLinkedJob().getId()) {
                            locate = true;
                            break;
                        }
                    }
                }

                if (locate) {
                    // forces re-create of rows
                    BWJob val = owner.getJobManager().findJob(item.getId());
                    owner.jobAdapter.remove(item);
                    if (val != null)
                        owner.jobAdapter.insert(val, i);
                    owner.jobAdapter.notifyDataSetChanged();
                    // A dropped row shifts the next item into index i, so i must not advance:
                    // removing row 2 of 5 moves the old row 3 into slot 2, which is checked next.
                    if (val == null)
                        continue;
                }
            }
            i++;
        }
    }
}
