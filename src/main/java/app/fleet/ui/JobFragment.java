/*
 * Builds a job's detail screen out of child fragments. initViews looks up the job by the id in the
 * arguments and binds six collapsible section headers to their content views. It then fills the
 * details, trigger and tasks lists with row fragments, one transaction per section, and hands the
 * linked jobs, attachments and comments sections to their own child fragments. Identity rows start
 * blank, and their ids are gathered into one map so the names can be fetched in a single request
 * once the rows are attached. A job update receiver lives from initViews to onDestroy, and an info
 * item receiver from onResume to onPause.
 */
package app.fleet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.service.JobManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.datamodel.parcel.VehicleIdentityParcel;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.BaseFragment;
import app.ui.DividerFragment;
import app.ui.InfoItemReceiver;
import app.ui.JobFragmentUpdateReceiver;
import app.ui.PersonalInfoBinder;
import app.ui.TaskTextFragment;

import com.talvolia.activities.AddVehicleToJobActivity;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobLinksFragment;
import com.talvolia.fragments.SelectableHeaderFragment;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * Most work happens in initViews, which the base class is expected to call with the inflated root;
 * the other public methods read the job that initViews stored.
 */
public class JobFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments or the id is not found, and in that case
     * initViews builds no section content; startVehicleActivity, addAttachments and addComments
     * dereference it without a check.
     */
    public BWJob job = null;
    /**
     * Exists only between onResume and onPause: onResume creates and registers it and onPause
     * unregisters it and clears it back to null.
     */
    public BroadcastReceiver   infoItemReceiver;
    /**
     * Created at most once, because initViews only registers it while it is null, and released in
     * onDestroy, which also resets it so a later initViews could register again.
     */
    public BroadcastReceiver   jobUpdateReceiver;

    /**
     * The layout must contain every view id and child fragment id that initViews looks up, or
     * those lookups fail.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_job_group_info_items;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View root) {
        // Each header label and row label below is read from these resources.
        Resources res = getResources();
        // The child manager, not the activity's, owns the header and section fragments declared in
        // the layout and the row fragments added later.
        final FragmentManager fragmentManager = getChildFragmentManager();
        JobManager jobManager = getJobManager();
        Bundle args = getArguments();
        // Without a "KeyJobId" entry the lookup receives -1; whether that finds a job depends on
        // the job manager.
        if (args != null)
            job = jobManager.findJob(args.getInt("KeyJobId", -1));
        final LinearLayout detailsLinearLayout = root.findViewById(R.id.details_list_view);
        // The linked jobs, attachments and comments sections are child fragments, so their root
        // views are toggled instead of plain layouts; each findFragmentById here assumes the
        // fragment is declared in the layout.
        final View linksLinearLayout  = fragmentManager.findFragmentById(R.id.links_fragment).getView();
        final LinearLayout triggerLinearLayout = root.findViewById(R.id.trigger_list_view);
        final LinearLayout tasksLinearLayout = root.findViewById(R.id.tasks_list_view);
        final View attachmentsLinearLayout  = fragmentManager.findFragmentById(R.id.attachments_fragment).getView();
        final View commentsLinearLayout  = fragmentManager.findFragmentById(R.id.comments_fragment).getView();
        // Each header's listener shows or hides only its own section by switching between VISIBLE
        // and GONE, so collapsing one section leaves the others as they are.
        final SelectableHeaderFragment detailsSelectableHeaderFragment = (SelectableHeaderFragment)fragmentManager.findFragmentById(R.id.details_header_fragment);
        final SelectableHeaderFragment linksSelectableHeaderFragment = (SelectableHeaderFragment)fragmentManager.findFragmentById(R.id.links_header_fragment);
        final SelectableHeaderFragment triggerSelectableHeaderFragment = (SelectableHeaderFragment)fragmentManager.findFragmentById(R.id.trigger_header_fragment);
        final SelectableHeaderFragment tasksSelectableHeaderFragment = (SelectableHeaderFragment)fragmentManager.findFragmentById(R.id.tasks_header_fragment);
        final SelectableHeaderFragment attachmentsSelectableHeaderFragment = (SelectableHeaderFragment)fragmentManager.findFragmentById(R.id.attachments_header_fragment);
        final SelectableHeaderFragment commentsSelectableHeaderFragment = (SelectableHeaderFragment)fragmentManager.findFragmentById(R.id.comments_header_fragment);
        // The second argument is false here and for the links, attachments and comments headers,
        // and true only for the trigger and tasks headers.
        detailsSelectableHeaderFragment.bind(res.getString(R.string.Details), false, new SelectableHeaderFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int group, boolean isExpanded) {
                detailsLinearLayout.setVisibility(
                        isExpanded? View.VISIBLE : View.GONE
                );
            }
        });
        linksSelectableHeaderFragment.bind(res.getString(R.string.Linked_jobs), false, new SelectableHeaderFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int groupId, boolean isExpanded) {
                linksLinearLayout.setVisibility(
                        isExpanded? View.VISIBLE : View.GONE
                );
            }
        });
        triggerSelectableHeaderFragment.bind(res.getString(R.string.job_info_trigger_event), true, new SelectableHeaderFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int groupId, boolean isExpanded) {
                triggerLinearLayout.setVisibility(
                        isExpanded? View.VISIBLE : View.GONE
                );
            }
        });
        tasksSelectableHeaderFragment.bind(res.getString(R.string.Tasks), true, new SelectableHeaderFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int groupId, boolean isExpanded) {
                tasksLinearLayout.setVisibility(
                        isExpanded? View.VISIBLE : View.GONE
                );
            }
        });
        attachmentsSelectableHeaderFragment.bind(res.getString(R.string.Attachments), false, new SelectableHeaderFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int groupId, boolean isExpanded) {
                attachmentsLinearLayout.setVisibility(
                        isExpanded? View.VISIBLE : View.GONE
                );
            }
        });
        commentsSelectableHeaderFragment.bind(res.getString(R.string.Comments), false, new SelectableHeaderFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int groupId, boolean isExpanded) {
                // The comments fragment is looked up again at the moment of each toggle rather
                // than captured when the listener is built.
                CommentsFragment commentsFragment = (CommentsFragment)fragmentManager.findFragmentById(R.id.comments_fragment);
                // Expanding scrolls the list to its end before it becomes visible; collapsing
                // hides the soft keyboard first, which casts the host activity and so requires it
                // to be a BaseTtActivity.
                if(isExpanded) {
                    commentsFragment.scrollToBottom();
                    commentsLinearLayout.setVisibility(View.VISIBLE);
                } else{
                    ((BaseTtActivity)getActivity()).hideKeyboard();
                    commentsLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        Context context = getContext();
        // Both the job and an attached context are needed for everything below; if either is
        // missing only the empty headers have been set up.
        if (job != null && context != null) {
            //////// Details ////////
            OrganizationService orgService = (OrganizationService) ServiceFactory.getInstance(getContext()).getService(2);

            // Maps each nonzero identity id to its private keys; because the keys are ids, a
            // person who is both reporter and dispatcher appears once.
            HashMap<Long, List<String>> ids = new HashMap<>();
            final String naText         = context.getString(R.string.NA);
            // Address rows take indices from 1000 upward, which keeps them apart from the fixed
            // detail indices 0 to 11 below.
            final int fromLocationIndex           = 1000;
            final int detailsHeaderViewIndex      = 0;
            final int titleItemIndex              = 0;
            // Fixed row indices passed to each row fragment; for example the dispatcher row gets 0
            // + 3 = 3 and the due date row 0 + 10 = 10.
            final int clientItemIndex             = detailsHeaderViewIndex + 1;
            final int reporterItemIndex           = detailsHeaderViewIndex + 2;
            final int dispatcherItemIndex         = detailsHeaderViewIndex + 3;
            final int vehicleItemIndex            = detailsHeaderViewIndex + 4;
            final int vehicleEditItemIndex        = detailsHeaderViewIndex + 5;
            final int startTimeItemIndex          = detailsHeaderViewIndex + 6;
            final int endTimeItemIndex            = detailsHeaderViewIndex + 7;
            final int startTimeEstItemIndex       = detailsHeaderViewIndex + 8;
            final int endTimeEstItemIndex         = detailsHeaderViewIndex + 9;
            final int dueDateItemItemIndex        = detailsHeaderViewIndex + 10;
            final int triggerItemIndex            = detailsHeaderViewIndex + 11;
            // All detail rows are queued in this one transaction, so they appear in the list in
            // the order they are added.
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // A thin divider comes first so the first row is separated from the header.
            transaction.add
                    (
                            R.id.details_list_view,
                            DividerFragment.newInstance(R.dimen.view_size_1_dip)
                    );
            // The title row takes index 0, has no tag and uses the plain kind.
            transaction.add
                    (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                    res.getString(R.string.Title),
                                    job.getTitle(),
                                    titleItemIndex,
                                    InfoItemTextFragment.InfoItemKind._none_
                            )
                    );
            // Client
            if( job.hasCustomer() ) {
                InfoItemTextFragment fragment;
                // A zero id counts as no identity: the row shows the NA text with the plain kind
                // and nothing is queued for name lookup.
                long uniqueId = job.getCustomerIdentity().getId();
                if( uniqueId != 0 ) {
                    ids.put(uniqueId, job.getCustomerIdentity().getPrivateKeys());
                    // Rows for known identities start with empty text and the arrow kind; the real
                    // name is expected from the personal info fetch started after the commit.
                    fragment = InfoItemTextFragment.create(
                            res.getString(R.string.job_info_client),
                            "",
                            clientItemIndex,
                            InfoItemTextFragment.InfoItemKind._arrow_);
                } else
                    fragment = InfoItemTextFragment.create(
                            res.getString(R.string.job_info_client),
                            naText,
                            clientItemIndex,
                            InfoItemTextFragment.InfoItemKind._none_ );
                // The tag comes from detailsTag, for example "details_1" for the client, which
                // lets the row be found with findFragmentByTag.
                transaction.add(R.id.details_list_view, fragment, detailsTag(clientItemIndex));
            }

            // Reporter
            InfoItemTextFragment fragment;
            // Unlike the client row, the reporter and dispatcher rows are always added; only their
            // content depends on whether the id is zero.
            long uniqueId = job.getCreatorIdentity().getId();
            if( uniqueId != 0 ) {
                ids.put(uniqueId, job.getCreatorIdentity().getPrivateKeys());
                fragment = InfoItemTextFragment.create(
                        res.getString(R.string.job_info_reporter),
                        "",
                        reporterItemIndex,
                        InfoItemTextFragment.InfoItemKind._arrow_);
            } else
                fragment = InfoItemTextFragment.create(
                    res.getString(R.string.job_info_reporter),
                    naText,
                    reporterItemIndex,
                    InfoItemTextFragment.InfoItemKind._none_ );
            transaction.add(R.id.details_list_view, fragment, detailsTag(reporterItemIndex));
            // Dispatcher
            {
                // Same rule as the reporter: a nonzero id adds an entry to ids and gives an empty
                // arrow row, zero gives an NA row.
                long id = job.getDispatcherIdentity().getId();
                if( id != 0 ) {
                    ids.put(id, job.getDispatcherIdentity().getPrivateKeys());
                    fragment = InfoItemTextFragment.create(
                            res.getString(R.string.job_info_dispatcher),
                            "",
                            dispatcherItemIndex,
                            InfoItemTextFragment.InfoItemKind._arrow_);
                } else
                    fragment = InfoItemTextFragment.create(
                            res.getString(R.string.job_info_dispatcher),
                            naText,
                            dispatcherItemIndex,
                            InfoItemTextFragment.InfoItemKind._none_ );
                transaction.add(R.id.details_list_view, fragment, detailsTag(dispatcherItemIndex));
            }
            // Vehicle
            if( job.hasEntity() )
                transaction.add
                    (
                        R.id.details_list_view,
                        InfoItemTextFragment.createWithStyle(
                                res.getString(R.string.job_info_vehicle),
                                job.getEntityNameString(context),
                                vehicleItemIndex,
                                InfoItemTextFragment.InfoItemKind._arrow_,
                                R.color.dark_gray,
                                R.color.dark_gray,
                                job.canEditEntity(context)? res.getString(R.string.Edit) : "",
                                job.canEditEntity(context) ? vehicleEditItemIndex : -1,
                                job.canEditEntity(context) ? R.color.blue_2 : R.color.dark_gray,
                                0
                        ), detailsTag(vehicleItemIndex)
                );
            // Locations
            if( job.isOffsite() )
                for(int idx = 0; idx < job.getAddresses().size(); ++idx) {
                BWAddress address = job.getAddresses().get(idx);
                String label = address.getLabel();
                // An empty or missing label falls back to a numbered one; the second address, idx
                // 1, is labelled with 1 + 1 = 2 and gets row index 1000 + 1 = 1001.
                if( label == null || label.isEmpty() )
                    label = res.getString(R.string.AddressIndex, idx+1);
                transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                label,
                                address.getAddressString(getContext()),
                                fromLocationIndex + idx,
                                InfoItemTextFragment.InfoItemKind._arrow_)
                        );
            }
            // Time
            if( job.isSchedulable() ) {
                // Editable dates get the pen kind, their own indices 6 and 7 and detail tags;
                // read-only dates use index 0, the plain kind and no tag.
                if( job.canEditDates(context) ) {
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_start_time),
                                job.getStartDateString(context),
                                startTimeItemIndex,
                                InfoItemTextFragment.InfoItemKind._pen_),
                            detailsTag(startTimeItemIndex)
                        );
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_end_time),
                                job.getEndDateString(context),
                                endTimeItemIndex,
                                InfoItemTextFragment.InfoItemKind._pen_),
                            detailsTag(endTimeItemIndex)
                        );
                } else {
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_start_time),
                                job.getStartDateString(context),
                                0,
                                InfoItemTextFragment.InfoItemKind._none_)
                        );
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_end_time),
                                job.getEndDateString(context),
                                0,
                                InfoItemTextFragment.InfoItemKind._none_)
                        );
                }
            } else {
                // Jobs that are not schedulable show a due date instead of start and end; only the
                // due date row becomes editable, at index 10.
                if( job.canEditDates(context) ) {
                    transaction.add(
                        R.id.details_list_view,
                        InfoItemTextFragment.create(
                            res.getString(R.string.job_info_due_date),
                            job.getDueDateString(context),
                            dueDateItemItemIndex,
                            InfoItemTextFragment.InfoItemKind._pen_),
                                detailsTag(dueDateItemItemIndex)
                    );
                    // The estimate row formats the minute count into its text and is always
                    // read-only with index 0, whether or not dates can be edited.
                    transaction.add(
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                    res.getString(R.string.job_info_estimate),
                                    res.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes()),
                                    0,
                                    InfoItemTextFragment.InfoItemKind._none_)
                            );

                } else {
                    transaction.add(
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                    res.getString(R.string.job_info_due_date),
                                    job.getDueDateString(context),
                                    0,
                                    InfoItemTextFragment.InfoItemKind._none_)
                    );
                    transaction.add(
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                    res.getString(R.string.job_info_estimate),
                                    res.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes()),
                                    0,
                                    InfoItemTextFragment.InfoItemKind._none_)
                    );
                }
            }
            // Estimated start and end rows appear only when the job has a time estimate, and
            // follow the same editable or read-only split as the start and end rows, with indices
            // 8 and 9.
            if( job.hasTimeEstimate() )
                if( job.canEditDates(context) ) {
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_start_time_estimate),
                                job.getStartDateEstimateString(context),
                                startTimeEstItemIndex,
                                InfoItemTextFragment.InfoItemKind._pen_),
                            detailsTag(startTimeEstItemIndex)
                        );
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_end_time_estimate),
                                job.getEndDateEstimateString(context),
                                endTimeEstItemIndex,
                                InfoItemTextFragment.InfoItemKind._pen_),
                            detailsTag(endTimeEstItemIndex)
                        );
                } else {
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_start_time_estimate),
                                job.getStartDateEstimateString(context),
                                0,
                                InfoItemTextFragment.InfoItemKind._none_)
                        );
                    transaction.add
                        (
                            R.id.details_list_view,
                            InfoItemTextFragment.create(
                                res.getString(R.string.job_info_end_time_estimate),
                                job.getEndDateEstimateString(context),
                                0,
                                InfoItemTextFragment.InfoItemKind._none_)
                        );
                }
            // Running the pending transaction right away attaches all detail rows before the name
            // lookup starts and before the next section opens its own transaction.
            transaction.commit();
            fragmentManager.executePendingTransactions();

            // resolve the names of the identities that have an ID
            if( ids.size() > 0 )
                orgService.fetchPersonalInfos(ids, new PersonalInfoBinder(this, context));
            //////// Linked Jobs ////////
            final JobLinksFragment jobLinksFragment = (JobLinksFragment)(fragmentManager.findFragmentById(R.id.links_fragment));
            // The linked jobs fragment is given only the job id and loads its list itself.
            jobLinksFragment.showJobLinks(job.getId());
            //////// Trigger ////////
            if (job.hasTelematicsEvent()) {
                // Each section builds its rows in a fresh FragmentTransaction rather than reusing the
                // one from the details section.
                transaction = fragmentManager.beginTransaction();
                // Trigger rows are a divider, the event type, the event time and a Details arrow
                // row; only the last one has a nonzero index, 11.
                transaction.add
                        (
                                R.id.trigger_list_view,
                                DividerFragment.newInstance(R.dimen.view_size_1_dip)
                        );
                transaction.add
                        (
                                R.id.trigger_list_view,
                                InfoItemTextFragment.create(res.getString(R.string.Type), job.getTelematicsEventTypeString(context), 0, InfoItemTextFragment.InfoItemKind._none_)
                        );
                transaction.add
                        (
                                R.id.trigger_list_view,
                                InfoItemTextFragment.create(res.getString(R.string.Date), job.getTelematicsEventTimeString(context), 0, InfoItemTextFragment.InfoItemKind._none_)
                        );
                transaction.add
                        (
                                R.id.trigger_list_view,
                                InfoItemTextFragment.create(res.getString(R.string.Details), "", triggerItemIndex,
                                        InfoItemTextFragment.InfoItemKind._arrow_)
                        );
                // Committed and executed at once, like the details transaction; when there is no
                // telematics event the whole trigger block is hidden instead.
                transaction.commit();
                fragmentManager.executePendingTransactions();
            } else
                root.findViewById(R.id.trigger_linear_layout).setVisibility(View.GONE);
            //////// Tasks ////////
            List<BWJobTask> tasks = job.getTasks();
            // With no tasks the whole tasks block, header included, is hidden and no transaction
            // is started.
            if( tasks.isEmpty() )
                root.findViewById(R.id.tasks_linear_layout).setVisibility(View.GONE);
            else {
                final int jobId = job.getId();
                transaction = fragmentManager.beginTransaction();
                // Each task becomes one TaskTextFragment whose arguments carry the job id, the
                // task id, the title, description, required flag and the current value under a key
                // that depends on the type.
                for(BWJobTask jobTask:tasks) {
                    Fragment fragment2 = null;
                    {
                        final JobTask.JobTaskType taskType = jobTask.getJobTaskType();
                        // type ordinals: 0 boolean, 1 date, 2 text enumerator, 3 number, 4 text
                        switch(taskType.ordinal()){
                            // Boolean tasks store their value under "KeyValueBoolean"; number
                            // tasks below use a double under "KeyValueNumber" and date tasks a
                            // long under "KeyValueDate".
                            case 0:
                            {
                                BWJobTaskBoolean task = (BWJobTaskBoolean)jobTask;
                                // The task id goes in as an int, while "KeyTempTaskId" receives
                                // the task title, the same string as "KeyTitle".
                                int tempTaskId = task.getId();
                                String id = task.getTitle();
                                final String title = task.getTitle();
                                final String desc = task.getDescription();
                                final boolean value = task.getCurrentValue();
                                final boolean isRequired = task.isRequiredOnDone();
                                fragment2 = new TaskTextFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("KeyJobId", jobId);
                                bundle.putInt("KeyTaskId", tempTaskId);
                                bundle.putString("KeyTempTaskId", id);
                                // The type travels as the ordinal, so TaskTextFragment has to read it
                                // with the same numbering as the switch above.
                                bundle.putInt("KeyTaskType", taskType.ordinal());
                                bundle.putString("KeyTitle", title);
                                bundle.putString("KeyDesc", desc);
                                bundle.putBoolean("KeyValueBoolean", value);
                                bundle.putBoolean("KeyIsRequired", isRequired);
                                fragment2.setArguments(bundle);
                            }
                            break;
                            case 3:
                            {
                                BWJobTaskNumber task = (BWJobTaskNumber)jobTask;
                                int tempTaskId = task.getId();
                                String id = task.getTitle();
                                final String title = task.getTitle();
                                final String desc = task.getDescription();
                                final double value = task.getCurrentValue();
                                final boolean isRequired = task.isRequiredOnDone();
                                fragment2 = new TaskTextFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("KeyJobId", jobId);
                                bundle.putInt("KeyTaskId", tempTaskId);
                                bundle.putString("KeyTempTaskId", id);
                                bundle.putInt("KeyTaskType", taskType.ordinal());
                                bundle.putString("KeyTitle", title);
                                bundle.putString("KeyDesc", desc);
                                bundle.putDouble("KeyValueNumber", value);
                                bundle.putBoolean("KeyIsRequired", isRequired);
                                fragment2.setArguments(bundle);
                            }
                            break;
                            case 1:
                            {
                                BWJobTaskDate task = (BWJobTaskDate)jobTask;
                                int tempTaskId = task.getId();
                                String id = task.getTitle();
                                final String title = task.getTitle();
                                final String desc = task.getDescription();
                                final long value = task.getCurrentValue();
                                final boolean isRequired = task.isRequiredOnDone();
                                fragment2 = new TaskTextFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("KeyJobId", jobId);
                                bundle.putInt("KeyTaskId", tempTaskId);
                                bundle.putString("KeyTempTaskId", id);
                                bundle.putInt("KeyTaskType", taskType.ordinal());
                                bundle.putString("KeyTitle", title);
                                bundle.putString("KeyDesc", desc);
                                bundle.putLong("KeyValueDate", value);
                                bundle.putBoolean("KeyIsRequired", isRequired);
                                fragment2.setArguments(bundle);
                            }
                            break;
                            case 2:
                            {
                                BWJobTaskTextEnum task = (BWJobTaskTextEnum)jobTask;
                                int tempTaskId = task.getId();
                                String id = task.getTitle();
                                final String title = task.getTitle();
                                final String desc = task.getDescription();
                                // Enumerated text tasks pass both the current value and the list
                                // of allowed values.
                                final String initialValue = task.getCurrentValue();
                                final List<String> values = task.getValues();
                                final boolean isRequired = task.isRequiredOnDone();
                                fragment2 = new TaskTextFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("KeyJobId", jobId);
                                bundle.putInt("KeyTaskId", tempTaskId);
                                bundle.putString("KeyTempTaskId", id);
                                bundle.putInt("KeyTaskType", taskType.ordinal());
                                bundle.putString("KeyTitle", title);
                                bundle.putString("KeyDesc", desc);
                                bundle.putString("KeyValueString", initialValue);
                                // putStringArrayList takes an ArrayList, so the values are copied
                                // into a new one whatever list type getValues returns.
                                bundle.putStringArrayList("KeyValuesString", new ArrayList<>(values));
                                bundle.putBoolean("KeyIsRequired", isRequired);
                                fragment2.setArguments(bundle);
                            }
                            break;
                            case 4:
                            {
                                // Free text tasks store their value under "KeyValueString", the
                                // same key the enumerated tasks use.
                                BWJobTaskText task = (BWJobTaskText)jobTask;
                                int tempTaskId = task.getId();
                                String id = task.getTitle();
                                final String title = task.getTitle();
                                final String desc = task.getDescription();
                                final String value = task.getCurrentValue();
                                final boolean isRequired = task.isRequiredOnDone();
                                fragment2 = new TaskTextFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("KeyJobId", jobId);
                                bundle.putInt("KeyTaskId", tempTaskId);
                                bundle.putString("KeyTempTaskId", id);
                                bundle.putInt("KeyTaskType", taskType.ordinal());
                                bundle.putString("KeyTitle", title);
                                bundle.putString("KeyDesc", desc);
                                bundle.putString("KeyValueString", value);
                                bundle.putBoolean("KeyIsRequired", isRequired);
                                fragment2.setArguments(bundle);
                            } break;
                        }
                    }
                    // An ordinal outside 0 to 4 leaves fragment2 null, so that task is skipped and
                    // adds no divider either.
                    if( fragment2 != null ) {
                        // Each task is preceded by a divider and one more closes the list, so two
                        // tasks give divider, task, divider, task, divider.
                        transaction.add
                                (
                                        R.id.tasks_list_view,
                                        DividerFragment.newInstance(R.dimen.view_size_1_dip)
                                );
                        // The task tag comes from taskTag, built from the type and the template
                        // task id.
                        transaction.add
                                (
                                        R.id.tasks_list_view,
                                        fragment2,
                                        taskTag(jobTask)
                                );
                    }
                }
                transaction.add
                        (
                                R.id.tasks_list_view,
                                DividerFragment.newInstance(R.dimen.view_size_1_dip)
                        );
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
            //////// Attachments ////////
            addAttachments(fragmentManager);
            //////// Comments ////////
            addComments(fragmentManager);
            //////// Receivers ////////
            IntentFilter filter = new IntentFilter();
            // Job updates arrive through the app's local broadcast manager under this one action.
            filter.addAction("com.talvolia.broadcast.JOB_UPDATE");
            FragmentActivity activity = getActivity();
            // The null check keeps a second initViews call from registering another receiver for
            // the same fragment.
            if( activity != null && jobUpdateReceiver == null ) {
                jobUpdateReceiver = new JobFragmentUpdateReceiver(this);
                LocalBroadcastManager.getInstance(activity).registerReceiver(jobUpdateReceiver, filter);
            }
            // The job id and true are passed with a listener whose two callbacks do nothing, so
            // neither outcome changes this screen.
            FleetManager.UpdateJobIsView(job.getId(), true, new CompletionListener() {
                @Override
                public void OnSuccess() {
                }

                @Override
                public void OnFail(int i, String s) {
                }
            });
        }
    }

    /**
     * Pairs with the registration in initViews: the job update receiver stays registered while the
     * fragment is paused and is released only here.
     */
    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        // Without an activity the receiver is left registered and the field is not cleared.
        if( activity != null && jobUpdateReceiver != null ) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(jobUpdateReceiver);
            jobUpdateReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Only the info item receiver is released on pause, so info item broadcasts are handled only
     * while the fragment is resumed.
     */
    @Override
    public void onPause() {
        Context context = getContext();
        if(context != null) {
            LocalBroadcastManager messageManager = LocalBroadcastManager.getInstance(context);
            if(infoItemReceiver != null) {
                messageManager.unregisterReceiver(infoItemReceiver);
                infoItemReceiver = null;
            }
        }
        super.onPause();
    }

    /**
     * Any receiver still held is unregistered before a new one is created, so at most one
     * InfoItemReceiver is registered for this fragment at a time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if(context != null) {
            LocalBroadcastManager messageManager = LocalBroadcastManager.getInstance(context);
            if(infoItemReceiver != null)
                messageManager.unregisterReceiver(infoItemReceiver);
            infoItemReceiver = new InfoItemReceiver(this);
            // The receiver listens for one action, the "InfoItemTextFragmentAction" broadcast.
            IntentFilter intentFilter = new IntentFilter("InfoItemTextFragmentAction");
            messageManager.registerReceiver(infoItemReceiver, intentFilter);
        }
    }
    /**
     * Opens the screen of the job's vehicle when editing an assigned vehicle,
     * otherwise the screen for adding a vehicle to the job.
     */
    public static void startVehicleActivity(JobFragment fragment, boolean isEdit) {
        // Requires fragment.job to be set and the fragment to be attached, since both the context
        // and the activity are used without checks.
        Intent intent;
        BWVehicleIdentity entityIdentity = fragment.job.getEntityIdentity();

        // Edit with a nonzero vehicle id opens the vehicle identity screen; any other case,
        // including isEdit with id 0, opens the screen for adding a vehicle to the job.
        if(isEdit && entityIdentity.getId() != 0) {
            intent = new Intent(fragment.getContext(), IdentityVehicleActivity.class);
            Bundle args = new Bundle();
            // The vehicle screen gets the identity as a parcel plus the organization id, under
            // "Key..." names.
            args.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(fragment.job.getEntityIdentity()));
            args.putInt("KeyOrgId", fragment.job.getOrgId());
            intent.putExtras(args);
        } else {
            intent = new Intent(fragment.getContext(), AddVehicleToJobActivity.class);
            Bundle bundle = new Bundle();
            // The add screen receives only ids, under upper case KEY_ names that differ from the
            // keys used for the vehicle screen.
            bundle.putInt("KEY_JOB_ID", fragment.job.getId());
            bundle.putInt("KEY_ORG_ID", fragment.job.getOrgId());
            intent.putExtras(bundle);
        }
        fragment.startActivity(intent);
        // The slide animations are set right after startActivity so they apply to this transition.
        fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Passes the job id, the job attachment type and the job's current attachments to the
     * attachments child fragment, which must be declared in the layout.
     */
    public final void addAttachments(FragmentManager fragmentManager) {
        AttachmentsFragment fragment = (AttachmentsFragment)(fragmentManager.findFragmentById(R.id.attachments_fragment));
        fragment.setupAttachments(job.getId(), AttachmentsFragment.AttachmentType.eJob,  job.getAttachments());
    }

    /**
     * The comments child fragment is given the job id, its organization id and the job comment
     * type and loads the comments itself.
     */
    public final void addComments(FragmentManager fragmentManager) {
        CommentsFragment fragment = (CommentsFragment)(fragmentManager.findFragmentById(R.id.comments_fragment));
        fragment.loadComments(job.getId(), job.getOrgId(), CommentsFragment.CommentType.eJobComment);
    }

    /**
     * Builds the tag for a detail row from its index, for example 4 gives "details_4"; rows added
     * without a tag cannot be found this way.
     */
    public String detailsTag(int i) {
        return String.valueOf("details_" + i);
    }
    /**
     * Joins the task type's string form and the template task id with an underscore, so two tasks
     * of the same type from the same template share a tag.
     */
    public String taskTag(BWJobTask task) {
        return task.getJobTaskType() + "_" + task.getJobTemplateTaskId();
    }
}
