/*
 * Shows every job that passes the job manager's filter or, when a positive job id is passed in the
 * arguments, that one job alone. initViews sizes and wires the list, then loads. loadJobs asks the
 * job manager to refresh, and its callback goes through refreshJobs, which hands the list to
 * ListDeliveryTask or shows the empty layout. Every path ends by setting the list view, empty
 * layout and refresh spinner. A local broadcast receiver registered in initViews is removed in
 * onDestroy.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fleet.ui.BaseTtActivity;
import app.core.TypefaceCache;
import app.service.JobManager;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.mivaren.context.Job;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class JobListFragment extends BaseFragment {
    public int jobId;
    public ListView listView;
    public LinearLayout emptyLayout;
    public SwipeRefreshLayout refreshLayout;
    public JobListAdapter jobAdapter;
    public BroadcastReceiver updateReceiver;

    /**
     * Takes the fragment as a parameter, which lets the refresh callback pass the one it got from
     * its weak reference. A positive jobId reloads only that job. Otherwise a non-empty filtered
     * list is delivered through postToActivity and an empty one shows the empty layout. With no
     * job manager nothing changes.
     */
    public static void refreshJobs(final JobListFragment fragment) {
        if (fragment.jobId > 0) {
            fragment.loadJob(fragment.jobId);
            return;
        }

        final JobManager jobManager = fragment.getJobManager();
        if (jobManager != null) {
            ArrayList<BWJob> jobs = jobManager.getFilteredJobs();
            if (jobs.size() > 0) {
                fragment.postToActivity(new ListDeliveryTask(fragment, jobs));
            } else {
                fragment.showEmptyState(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        // Unregistering needs an activity. The receiver is cleared so a later initViews registers
        // a new one.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initViews(ServiceFactory services, View rootView) {
        final float scale = this.getResources().getDisplayMetrics().density;
        ThemeManager themes = getThemeManager();

        // -1 is the default when the argument is absent, so any id of 0 or less selects the full
        // filtered list.
        jobId = -1;
        Bundle args = this.getArguments();
        if (args != null) {
            jobId = args.getInt("KeyJobId", jobId);
        }

        JobManager jobManager = getJobManager();
        BWJob job = jobManager.findJob(jobId);
        refreshLayout = rootView.findViewById(R.id.refresh_jobs_swipe);

        boolean limitedJobs = jobId > 0;
        boolean isLog = true;

        if (job != null) {
            // isLog stays true when no job is found. With a job it is true only in single-job mode
            // and for a type other than file.
            isLog = limitedJobs && job.getType() != Job.Type.file;
            int rowHeight = JobListAdapter.computeRowHeight(job, isLog, false);
            // The minimum height is in pixels: a row height of 80 at density 2.0 gives (80 + 16) *
            // 2 = 192.
            refreshLayout.setMinimumHeight((int) ((rowHeight + 16) * scale));
        }

        listView = rootView.findViewById(R.id.list_view_jobs);
        listView.setItemsCanFocus(false);

        // The adapter starts empty and is filled later by updateJobs. Swiping is allowed only in
        // full-list mode.
        JobListAdapter.Builder builder = new JobListAdapter.Builder((BaseTtActivity) this.getActivity(), new ArrayList<BWJob>());
        builder.allowSwipe = !limitedJobs;
        builder.forceType = isLog;

        jobAdapter = new JobListAdapter(builder);
        listView.setAdapter(jobAdapter);

        emptyLayout = rootView.findViewById(R.id.linear_layout_no_job);

        FragmentActivity activity = getActivity();
        Typeface light = TypefaceCache.loadTypeface(activity, "fonts/Lato-Regular.ttf");

        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view_no_job);
        imageView.setImageDrawable(themes.logoDrawable);

        TextView noJobs = (TextView) rootView.findViewById(R.id.text_view_no_job);
        noJobs.setTypeface(light);
        noJobs.setText(this.getResources().getString(R.string.no_jobs));

        // Single-job mode disables pull-to-refresh and reads the manager's current list without
        // calling refreshJobs on the manager.
        if (limitedJobs) {
            refreshLayout.setEnabled(false);
            loadJob(jobId);
        } else {
            refreshLayout.setEnabled(true);
            refreshLayout.setColorSchemeResources(R.color.accent1);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadJobs(getJobManager().filter);
                }
            });

            loadJobs(getJobManager().filter);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvolia.broadcast.JOB_UPDATE");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");

        activity = getActivity();
        if (activity != null) {
            // The null check keeps repeated initViews calls from registering a second receiver for
            // the same two actions.
            if (updateReceiver == null) {
                updateReceiver = new JobUpdateReceiver(this);
                LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);
            }
        }
    }

    /**
     * Looks the job up in the manager's current list. A missing job shows the empty layout through
     * a posted call.
     */
    public final void loadJob(int jobId) {
        JobManager jobManager = getJobManager();
        ArrayList<BWJob> jobs = new ArrayList<BWJob>();
        BWJob job = jobManager.findJob(jobId);
        if (job != null) {
            jobs.add(job);
            postToActivity(new ListDeliveryTask(this, jobs));
        } else {
            showEmptyState(true);
        }
    }

    public void loadJobs(BWJobFilter filter) {
        final JobManager jobManager = getJobManager();

        // The spinner and list are shown before the request starts. A null job manager then leads
        // straight to the empty layout, applied directly rather than posted.
        refreshLayout.setRefreshing(true);
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        if (jobManager == null) {
            showEmptyState(false);
            return;
        }

        // The callback holds the fragment only weakly. If the fragment has been collected by the
        // time the result arrives, the result is dropped.
        final WeakReference<JobListFragment> fragmentRef = new WeakReference<JobListFragment>(this);

        jobManager.refreshJobs(filter, false, new JobManager.ResultCallback() {
            @Override
            public void onSuccess(boolean moreAvailable) {
                //We have the jobs, lets load them
                JobListFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                refreshJobs(fragment);
            }

            @Override
            public void onFailure(String errorMessage) {
                final JobListFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                // Only show the empty state if we did not have any jobs in our local list
                if (jobManager.getFilteredJobs().isEmpty()) {
                    fragment.showEmptyState(true);
                } else {
                    // Jobs are still in the local list, so updateJobs(null) keeps the adapter's
                    // rows and only stops the spinner and shows the list.
                    fragment.postToActivity(new Runnable() {
                        @Override
                        public void run() {
                            fragment.updateJobs(null);
                        }
                    });
                }
            }
        });
    }

    public final void updateJobs(final ArrayList<BWJob> jobs) {
        // A null list leaves the current rows untouched; a non-null one replaces them all.
        if (jobs != null) {
            jobAdapter.clear();
            jobAdapter.addAll(jobs);
        }

        refreshLayout.setRefreshing(false);
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public final void showEmptyState(boolean postCall) {
        // When true, the view changes are deferred through postToActivity, as the callbacks use
        // it. When false, they apply at once, as in loadJobs.
        if (postCall) {
            postToActivity(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });

            return;
        }

        refreshLayout.setRefreshing(false);
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_jobs;
    }
}
