/*
 * Lists the job templates for one organization, or for all of the user's organizations, and
 * creates a job from the template the user taps. initViews builds the list over the templates
 * field and shows a loading indicator in place of the list. It then requests templates through
 * FleetManager, with a JobTemplatesHandler wrapping a ParentHolderListener for this fragment. A
 * tap creates the job with a JobLinkHandler that carries the parent job id and a
 * ProgressResultListener for this fragment, and shows the indicator again while the request runs.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import app.core.UserSession;
import app.service.JobLinkHandler;
import app.service.JobTemplatesHandler;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWJobTemplate;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class TemplateListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public TemplateAdapter adapter;
    public AVLoadingIndicatorView loadingIndicator;

    /**
     * Both default to -1 when no argument is given, and an orgId of 0 or below means all
     * organizations.
     */
    public int parentJobId = -1;
    public int orgId = -1;

    /**
     * The adapter is given this same list object, so what is added here is what the list shows
     * once the adapter is notified.
     */
    public ArrayList<BWJobTemplate> templates = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_job;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View v) {
        // Find Views
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Setup Adapter
        this.adapter = new TemplateAdapter(templates);
        recyclerView.setAdapter(this.adapter);

        // Find views
        loadingIndicator = (AVLoadingIndicatorView)v.findViewById(R.id.av_loading_indicator);
        loadingIndicator.setVisibility(View.GONE);

        // Read initial values
        final Bundle args = getArguments();
        if (args != null) {
            parentJobId = args.getInt("KeyParentJobId", -1);
            orgId = args.getInt("KeyOrgId", -1);
        }

        // Show indicator
        loadingIndicator.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        ArrayList<Integer> orgids = new ArrayList<>();
        // A positive orgId requests that organization only. Otherwise every organization from the
        // identity manager is included, so an empty id list is sent when there are none.
        if (orgId > 0) {
            orgids.add(Integer.valueOf(orgId));
        } else {
            // Add all fleets to list
            for (BWOrganization org : getIdentityManager().getOrganizations()) {
                orgids.add(Integer.valueOf(org.getId()));
            }
        }
        // Results go through JobTemplatesHandler to a ParentHolderListener that holds this
        // fragment.
        FleetManager.GetJobTemplates(orgids, 1, 100, new JobTemplatesHandler(getJobManager(), new ParentHolderListener(this)));
    }

    public class TemplateAdapter
            extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

        public ArrayList<BWJobTemplate> items;

        public TemplateAdapter(ArrayList<BWJobTemplate> items){
            this.items = items;
        }

        @Override
        public TemplateAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_template_item, parent, false);
            return new TemplateViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TemplateAdapter.TemplateViewHolder holder, int position) {
            BWJobTemplate newItem = items.get(position);
            holder.titleView.setText(newItem.getTitle());
            // The bound template is kept on the holder so the click handler knows which one was
            // tapped.
            holder.template = newItem;
        }

        public int getItemCount(){
            return items.size();
        }

        public class TemplateViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public BWJobTemplate template;

            public TemplateViewHolder(View v) {
                super(v);
                // The bold font is loaded through TypefaceCache for each new holder.
                Typeface boldTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");
                titleView = (TextView)v.findViewById(R.id.text_view);
                titleView.setTypeface(boldTypeface);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get template
                        if (template != null) {
                            // A holder not yet bound has no template and ignores taps. parentJobId
                            // stays -1 when the fragment got no parent job argument.
                            int parentJob = parentJobId;
                            // Create job from template then link job
                            loadingIndicator.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            int consumerId = (int) UserSession.getInstance(getContext()).getConsumerId();
                            // Schedulable templates pass 0. Otherwise the time is now plus the
                            // template's estimate, so a 30 minute estimate gives now + 1,800,000
                            // ms.
                            long scheduledTime = (template.isSchedulable()) ? 0: System.currentTimeMillis() + (template.getTimeEstimateMinutes() * 60 * 1000);
                            // JobLinkHandler receives the parent job id for linking the created
                            // job, and the ProgressResultListener holds this fragment.
                            FleetManager.CreateJob(consumerId, template.getId(), scheduledTime, new JobLinkHandler(getJobManager(), parentJob, new ProgressResultListener(TemplateListFragment.this)));
                        }
                    }
                });
            }
        }
    }
}
