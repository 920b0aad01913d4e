/*
 * Shows the job logs for every organization the organization service returns, in a pull-to-refresh
 * list, with an empty-state panel when none can be shown. initViews builds the views and starts
 * the first load, and each swipe repeats it. loadJobLogs sends one request through FleetManager
 * with a JobLogsHandler that wraps an anonymous LogsListener. That listener's callbacks reach the
 * fragment through a weak reference and call showJobLogs or showEmptyState. Both of those stop the
 * refresh spinner and switch which of the list and the empty panel is visible.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.TypefaceCache;
import app.service.JobLogsHandler;
import app.service.JobManager;
import app.service.ServiceFactory;

import com.talvolia.network.tl.body.ErrorResponse;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

public class JobLogsFragment extends BaseFragment {
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LinearLayout emptyView;

    /**
     * Listener handed to JobLogsHandler. The handler reaches the fragment through fragmentRef,
     * which holds it only weakly.
     */
    public static abstract class LogsListener implements JobManager.JobEventListener {
        public final WeakReference<JobLogsFragment> fragmentRef;

        public LogsListener(WeakReference<JobLogsFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        public abstract void onJobRefreshed(JobManager jobManager, List<BWJob> jobs);

        public abstract void onJobLogsSucceeded(JobManager jobManager, List<BWJobLog> logs);

        public abstract void onJobLogsFailed(JobManager jobManager, ErrorResponse error);
    }

    @Override
    public int getLayoutId(){
        return R.layout.fragment_job_logs;
    }

    @Override
    public void initViews(ServiceFactory services, View localRootView){
        rootView = localRootView;
        refreshLayout = rootView.findViewById(R.id.refresh_swipe);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is set only here, and showJobLogs casts it back to JobLogAdapter, so putting
        // in an adapter of another type breaks that cast.
        recyclerView.setAdapter(new JobLogAdapter());
        emptyView = rootView.findViewById(R.id.linear_layout_empty);

        Typeface type = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        ImageView emptyImageView = rootView.findViewById(R.id.image_view_empty);
        emptyImageView.setImageDrawable(getThemeManager().logoDrawable);

        TextView emptyTextView = rootView.findViewById(R.id.text_view_empty);
        emptyTextView.setTypeface(type);
        emptyTextView.setText(getResources().getString(R.string.job_log_empty));

        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeResources(R.color.accent1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){
                loadJobLogs();
            }
        });

        // The first load starts as soon as the views exist; later loads come from the swipe
        // listener.
        loadJobLogs();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses refreshLayout, recyclerView and emptyView, so it can only be called after initViews has
     * assigned them.
     */
    public void loadJobLogs() {
        JobManager manager = getJobManager();

        // The spinner and the list are shown before the request, so a reload after an empty state
        // shows the list again while loading.
        refreshLayout.setRefreshing(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if(manager != null) {
            // The weak reference lets the fragment be collected while the request is pending. Each
            // callback reads the fragment back with get().
            WeakReference<JobLogsFragment> jobFragment = new WeakReference<>(JobLogsFragment.this);

            JobManager.JobEventListener jobMonitor = new LogsListener(jobFragment) {
                @Override
                public void onJobRefreshed(JobManager jobManager, List<BWJob> jobs) {

                }

                @Override
                public void onJobLogsSucceeded(JobManager jobManager, List<BWJobLog> logs) {
                     jobFragment.get().showJobLogs(logs);
                }

                   @Override
                public void onJobLogsFailed(JobManager jobManager, ErrorResponse error) {
                    jobFragment.get().showEmptyState(false);
                }
            };

            ArrayList<Integer> organizationIds = new ArrayList<>();
            ArrayList<Integer> jobIds = new ArrayList<>();
            // jobIds is sent empty, while organizationIds gets the id of each organization the
            // manager's organization service returns.
            for (BWOrganization org : manager.organizationService.getOrganizations()) {
                organizationIds.add(org.getId());
            }

            FleetManager.GetJobLogs(organizationIds, jobIds, 1, 50,new JobLogsHandler(manager, jobMonitor));
        }
        else {
            // Without a job manager no request is made and the empty panel is shown at once.
            showEmptyState(false);
        }
    }

    /**
     * When background is true, the view changes are posted through postToActivity for callers off
     * the UI thread. When it is false, they are applied directly, so the caller must already be on
     * the UI thread.
     */
    public final void showEmptyState(boolean background) {
        if (background) {
            postToActivity(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            refreshLayout.setRefreshing(false);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public final void showJobLogs(final List<BWJobLog> logs){
        // A null list leaves the adapter's current contents in place, but the refresh still ends
        // and the list is still shown.
        if (logs != null) {
            JobLogAdapter adapter = (JobLogAdapter) recyclerView.getAdapter();
            adapter.submitList(logs);
        }

        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }
}
