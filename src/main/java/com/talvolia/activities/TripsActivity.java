/*
 * Builds the trips tab: a header naming the selected schedule's organisation, a schedule pager,
 * bottom tab buttons and a trips list in the middle layout. The header gets a journeys icon only
 * when the client config enables journeys, and loadData opens the journeys screen. Schedule
 * overrides are reloaded on each fragment resume through a listener bound to this activity. Paging
 * events update the header text.
 */
package com.talvolia.activities;

import android.content.Intent;

import app.core.Section;
import app.core.PageNavigationListener;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.ScheduleListFragment;
import app.ui.TabButtonsFragment;
import app.ui.TripsFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.TripsLoadListener;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.journeys.ui.activity.JourneysActivity;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class TripsActivity extends BaseTtActivity implements PageNavigationListener {
    public ScheduleListFragment scheduleListFragment;

    public HeaderFragment headerFragment;
    public TripsFragment tripsFragment;

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        state = Section.TRIPS;
        ArrayList<BWSchedule> schedules = getScheduleService().getSchedules();

        // Check if we have a pre-selected schedule
        BWSchedule selectedSchedule = null;
        // Unlike the status tab, a schedule is preselected only when the session allows schedules
        // to be shown; otherwise the generic trips title is used.
        if (!schedules.isEmpty() && getSessionManager().canShowSchedules()) {
            int index = ScheduleListFragment.currentIndex;
            // An out-of-range shared index falls back to the first schedule.
            selectedSchedule = schedules.get(index >= 0 && index < schedules.size() ? index : 0);
        }

        // remove top layout elements
        topLayout.removeAllViews();

        // get client config
        BWClientConfig config = getSessionManager().getClientConfig();
        // A null config counts as journeys off, and the header is then given icon id 0.
        boolean showJourneys = config != null && config.showJourneys();
        // add to header
        headerFragment = HeaderFragment.newInstanceWithIcon(selectedSchedule == null ? getResources().getString(R.string.trips) : selectedSchedule.getBwOrganisation().getName(), false, showJourneys ? R.drawable.ic_job_log_schedule : 0);
        addToHeader(headerFragment);
        scheduleListFragment = ScheduleListFragment.newInstance(schedules, 1);
        addToHeader(scheduleListFragment);

        // add bottom buttons
        bottomLayout.removeAllViews();
        commitFragment(bottomLayout.getId(), new DividerFragment(), null);
        commitFragment(bottomLayout.getId(), new TabButtonsFragment(), null);

        // add trips fragment
        middleLayout.removeAllViews();
        // A new trips fragment is created each time initWithServices runs, replacing the one in
        // the field.
        tripsFragment = new TripsFragment();
        addToMiddle(tripsFragment);

        refreshLogin();
        showPowerSavingWarning();
        showGpsWarning();
        showPushNotifWarning();
    }

    @Override
    public void loadData() {
        // Opens the journeys screen with a slide in from the right.
        startActivity(new Intent(this, JourneysActivity.class));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onNextClicked(final int listenerId) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                // Only listener id 1 moves the schedule list forward.
                if (listenerId == 1 && scheduleListFragment != null) {
                    scheduleListFragment.showNext();
                }
            }
        });
    }

    @Override
    public void onPreviousClicked(final int listenerId) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                // Only listener id 1 moves the schedule list back.
                if (listenerId == 1 && scheduleListFragment != null) {
                    scheduleListFragment.showPrevious();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        // Overrides are refreshed on each fragment resume, not only the first.
        super.onResumeFragments();

        //Load organization data
        getScheduleService().refreshOverrides(new TripsLoadListener(this), false);
    }

    @Override
    public void onPageShown(final int itemId, final String value, int tag) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                // An empty page value falls back to the trips title.
                if (headerFragment != null)
                    headerFragment.setHeaderText(value.isEmpty() ? getResources().getString(R.string.trips) : value);
            }
        });
    }

    @Override
    public void refreshViews() {
    }
}
