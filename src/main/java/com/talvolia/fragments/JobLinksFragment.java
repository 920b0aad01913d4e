/*
 * Shows the links of one job as a vertical list, giving each link a bold caption naming its kind
 * followed by a compact JobListAdapter row for the linked job, plus a child InfoItemTextFragment
 * used as a create-child-job button. initViews finds the views and registers a JobLinksReceiver
 * with the local broadcast manager for the info-item click action and for job create and update
 * actions; onDestroy unregisters it. showJobLinks looks up the job, sets up the add button, stores
 * jobId and orgId, and rebuilds the rows from scratch on each call.
 */
package com.talvolia.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;

import app.fleet.ui.BaseTtActivity;
import app.ui.JobLinksReceiver;
import app.ui.BaseFragment;
import app.ui.JobListAdapter;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * List the job links
 */

public class JobLinksFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    // Provided Data
    public int jobId = -1;
    /**
     * jobId and orgId stay -1 until showJobLinks finds a job, and keep their old values when a
     * later lookup fails.
     */
    public int orgId = -1;

    // Forwarded
    public LinearLayout linksLayout;
    /**
     * Its clicks reach this fragment only as broadcasts picked up by the receiver.
     */
    public InfoItemTextFragment addJobFragment;

    // Status
    public AlertDialog loadingDialog;

    // Events
    public BroadcastReceiver receiver;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_job_links;
    }

    @Override
    public void initViews(final ServiceFactory services, View v) {
        // Forward children
        linksLayout = v.findViewById(R.id.links_linear_layout); // LinearLayout
        //
        addJobFragment = (InfoItemTextFragment) getChildFragmentManager().findFragmentById(R.id.add_job_child_fragment);

        // Prepare Events
        Context context = getContext();
        if (context != null) {
            // Dropping any earlier receiver keeps a second initViews from leaving two receivers
            // that would each handle every broadcast.
            if (receiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
            receiver = new JobLinksReceiver(this);
            IntentFilter filter = new IntentFilter();
            // Matches the action InfoItemTextFragment sends, so clicks from the add-job cell, and
            // from any other info item sending in the same process, reach the receiver.
            filter.addAction("InfoItemTextFragmentAction");
            // Listen as well to job changes
            filter.addAction("com.talvolia.broadcast.JOB_CREATE");
            filter.addAction("com.talvolia.broadcast.JOB_UPDATE");

            // Register against the local broadcast manager
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }

    }


    /**
     * Display a list of job links
     */
    public void showJobLinks(final int jobId) {
        // Cleared first so repeated calls do not stack duplicate rows.
        linksLayout.setVisibility(View.VISIBLE);
        linksLayout.removeAllViews();

        // Validate job id
        BWJob job = getJobManager().findJob(jobId);
        if (job == null) {
            linksLayout.setVisibility(View.GONE);
            return;
        }

        // Enable or disable add
        boolean canEdit = job.canEditLinkedJobs(getContext());
        String addCaption = canEdit ? getString(R.string.Create_Child_Job) : "";
        // For a job that can't be edited the caption is empty and the kind is _none_, so the cell
        // shows no text and ignores clicks; the fixed click id is what the receiver sees in the
        // broadcast extra.
        addJobFragment.setContent(addCaption, "", 6267261,
                canEdit ? InfoItemTextFragment.InfoItemKind._button_ : InfoItemTextFragment.InfoItemKind._none_,
                R.color.blue_2, R.color.light_gray);
        // Stored before the links check, so a job with no links still updates both ids.
        this.jobId = jobId;
        this.orgId = job.getOrgId();

        // Links
        List<BWJobLink> links = job.getLinks();
        if (links.isEmpty()) {
            linksLayout.setVisibility(View.GONE);
            return;
        }

        // Needs an activity
        BaseTtActivity activity = (BaseTtActivity) getActivity();
        // Returning here leaves the add button and ids set but the list visible and empty.
        if (activity == null) {
            return;
        }

        // Styles to apply to text
        Typeface fontFaceBold = TypefaceCache.loadTypeface(activity, "fonts/Lato-Bold.ttf");
        int textColor = ContextCompat.getColor(activity, R.color.dark_gray);


        // Prepare a basic list
        ArrayList<BWJob> linkedJobs = new ArrayList<>();
        HashSet<Integer> removedItems = new HashSet<>();
        // Walking backwards with add(0) keeps linkedJobs in link order while noting links with no
        // job; links [A, null, B] give linkedJobs [A, B] and removedItems {1}.
        for (int i = links.size() - 1; i >= 0; i--) {
            BWJob linkedJob = links.get(i).getLinkedJob();
            if (linkedJob != null) {
                linkedJobs.add(0, linkedJob);
            } else {
                removedItems.add(i);
            }
        }
        // Adapter for the linked jobs in compact mode
        JobListAdapter.Builder linkedJobBuilder = new JobListAdapter.Builder(activity, linkedJobs);
        linkedJobBuilder.compactMode = true;
        JobListAdapter linkedJobAdapter = new JobListAdapter(linkedJobBuilder);

        // i is the adapter position and linkIndex the link position; a skipped link undoes the
        // increment, so for [A, null, B] link 2 uses adapter row 1, which is B.
        int i = 0;
        for (int linkIndex = 0; linkIndex < links.size(); linkIndex++, i++) {

            // If a link without a job, skip
            if (removedItems.contains(linkIndex)) {
                i--;
                continue;
            }

            // Show a sub-caption to the job
            TextView linkTextView = new TextView(activity);
            // Ordinal 0 or any value above 8 leaves the caption empty, but the empty view is still
            // added.
            switch (links.get(linkIndex).getType().ordinal()) {
                case 1:
                    linkTextView.setText(getString(R.string.Parent));
                    break;
                case 2:
                    linkTextView.setText(getString(R.string.Child));
                    break;
                case 3:
                    linkTextView.setText(getString(R.string.ContainedBy));
                    break;
                case 4:
                    linkTextView.setText(getString(R.string.Contains));
                    break;
                case 5:
                    linkTextView.setText(getString(R.string.BlockedBy));
                    break;
                case 6:
                    linkTextView.setText(getString(R.string.Blocks));
                    break;
                case 7:
                    linkTextView.setText(getString(R.string.Relates));
                    break;
                case 8:
                    linkTextView.setText(getString(R.string.Duplicates));
                    break;
                default:
                    break;
            }
            linkTextView.setTypeface(fontFaceBold);
            linkTextView.setTextColor(textColor);
            // Added before the margins are set because getLayoutParams is null until the view has
            // a parent; the margins are in pixels.
            linksLayout.addView(linkTextView);

            // Margins around each caption
            ((ViewGroup.MarginLayoutParams) linkTextView.getLayoutParams())
                    .setMargins(0, 4, 0, 4);

            // Get a view from the linked jobs
            View linkedJobView = linkedJobAdapter.getView(i, null, linksLayout);

            // Add view
            linksLayout.addView(linkedJobView);
        }
    }



    @Override
    public void onDestroy() {
        Context context = getContext();
        // Unregisters with the same local broadcast manager used in initViews so the receiver no
        // longer holds this fragment.
        if (context != null && receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Dismiss the dialog if visible
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses only a dialog that is showing; the field still keeps its reference afterwards.
     */
    public final void dismissDialog() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
