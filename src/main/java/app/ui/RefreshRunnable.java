/*
 * Wraps the static JobListFragment.refreshJobs call for the held fragment as a Runnable.
 */
package app.ui;

public class RefreshRunnable implements Runnable {
    public final JobListFragment fragment;

    public RefreshRunnable(JobListFragment jobListFragment) {
        fragment = jobListFragment;
    }

    public void run() {
        JobListFragment.refreshJobs(fragment);
    }
}
