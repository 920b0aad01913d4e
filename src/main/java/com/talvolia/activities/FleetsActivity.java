/*
 * Shows the user's fleets with a join field, lets the user join a fleet by id, and lets them leave
 * one after confirming. initWithServices lays out the header and join fragment, shows progress,
 * and asks the organization service to refresh groups. Success and failure both run FleetLoadTask,
 * which reads organizations from the local database on a background thread and hands them to
 * FleetListRunnable. fleetManager is set during initWithServices and used later by the leave and
 * join actions.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.util.AppUtils;

import app.core.BackgroundExecutor;
import app.core.OrganizationListener;
import app.core.StringCallback;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.FleetListRunnable;
import app.fleet.ui.FleetRefreshListener;
import app.fleet.ui.FleetLeaveListener;

import app.service.DatabaseService;
import app.service.JoinGroupListener;
import app.service.LeaveOrganizationTask;
import app.service.OrganizationService;
import app.service.OrganizationsLoader;
import app.service.ServiceFactory;
import app.service.SessionManager;

import app.ui.GroupJoinFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import java.util.List;

import org.aaafoundation.fleet.R;

public class FleetsActivity extends BaseTtActivity implements OrganizationListener, StringCallback
{
    public OrganizationService fleetManager;

    @Override public void loadData()
    {
    }

    @Override public void initWithServices(ServiceFactory serviceLocator)
    {
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.fleets), true));
        scrollLayout.removeAllViews();

        SubHeaderFragment headerFragment = SubHeaderFragment.newBackgroundInstance(false);
        commitFragment(scrollLayout.getId(), headerFragment, null);

        GroupJoinFragment joinFragment = new GroupJoinFragment();
        commitFragment(scrollLayout.getId(), joinFragment, null);

        SubHeaderFragment footerFragment = SubHeaderFragment.newBackgroundInstance(false);
        commitFragment(scrollLayout.getId(), footerFragment, null);

        // Progress stays visible until FleetLoadTask.onPostExecute dismisses it.
        showProgress();
        fleetManager = (OrganizationService)serviceLocator.getService(2);
        fleetManager.refreshGroups(new OrganizationService.VoidCallback()
        {
            // The failure message is dropped and the screen still loads from the database, so it
            // shows stored or empty data rather than an error.
            @Override
            public void onFailure(String message)
            {
                // try reading from local DB if ANY
                new FleetLoadTask().execute(serviceLocator);
            }

            @Override
            public void onSuccess()
            {
                new FleetLoadTask().execute(serviceLocator);
            }
        });
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread with its
     * result.
     */
    public class FleetLoadTask extends AsyncTask<ServiceFactory, Integer, List<BWOrganization>>
    {
        public final FleetsActivity activity = FleetsActivity.this;

        @Override public List<BWOrganization> doInBackground(ServiceFactory... serviceLocators)
        {
            // query DB for existing DB items:
            ServiceFactory serviceLocator = serviceLocators[0];
            DatabaseService databaseService = (DatabaseService)serviceLocator.getService(15);
            // The read runs inside readTransaction, with OrganizationsLoader building the list.
            return databaseService.readTransaction(new OrganizationsLoader(databaseService));
        }

        @Override public void onPostExecute(List<BWOrganization> result)
        {
            dismissProgress();
            // Progress is dismissed first, then FleetListRunnable with this task and the list is
            // passed to runIfAlive.
            FleetsActivity.this.runIfAlive(new FleetListRunnable(this, result));
        }
    }

    @Override public void refreshViews()
    {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Tapping a fleet asks for confirmation. Yes shows progress and runs LeaveOrganizationTask on
     * BackgroundExecutor with FleetLeaveListener; no does nothing.
     */
    @Override public void onOrganizationSelected(final BWOrganization fleet)
    {
        AppUtils.showYesNoDialog(this,
                getResources().getString(R.string.please_confirm),
                getResources().getString(R.string.do_you_want_to_leave_fleet),
                new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialog, int id)
                    {
                        showProgress();
                        BackgroundExecutor.execute(new LeaveOrganizationTask(fleetManager, fleet, new FleetLeaveListener(FleetsActivity.this)));
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
    }

    /**
     * An empty id is ignored. Otherwise progress shows and the join goes through
     * FleetManager.JoinGroup, whose JoinGroupListener gets fleetManager and a FleetRefreshListener
     * for this activity.
     */
    @Override public void onText(String fleetId)
    {
        if (!fleetId.equals(""))
        {
            SessionManager sessionManager = (SessionManager)getServiceLocator().getService(23);
            showProgress();
            FleetManager.JoinGroup(fleetId, new JoinGroupListener(fleetManager, new FleetRefreshListener(FleetsActivity.this)));
        }
    }
}
