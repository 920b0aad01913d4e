/*
 * Builds the status tab: a header naming the selected schedule's organisation, a schedule pager,
 * bottom tab buttons and a scrolling panel of status rows. Four flags (GPS, location permission,
 * notifications, power saving) are copied from the application object on each fragment resume.
 * Local broadcasts then update them, each integer state code setting or clearing one flag. Each
 * received broadcast rebuilds the whole panel. The panel adds a weekly distance row when the
 * session's client config allows mileage, and a panic button row when it allows panic. Both
 * receivers are registered in onResumeFragments and unregistered in onPause.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.Section;
import app.core.PageNavigationListener;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.ScheduleListFragment;
import app.ui.DividerFragment;
import app.ui.TabButtonsFragment;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.InfoClickReceiver;
import app.fleet.ui.ReportValueRunnable;
import app.fleet.ui.ScheduleLoadListener;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Engine;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class StatusActivity extends BaseTtActivity implements PageNavigationListener {

    /**
     * Registered on resume, then unregistered and nulled on pause; the null check on resume keeps
     * it from being registered twice.
     */
    public BroadcastReceiver engineStateReceiver;
    /**
     * Replaced on each resume after any previous instance is unregistered.
     */
    public BroadcastReceiver infoItemReceiver;
    public HeaderFragment headerFragment;
    public ScheduleListFragment scheduleListFragment;
    /**
     * The flags start at their healthy values until onResumeFragments copies in the application's
     * values.
     */
    public boolean gpsEnabled = true;
    public boolean locationPermitted = true;
    public boolean pushPermitted = true;
    public boolean powerSaveEnabled = false;
    /**
     * Points to the weekly distance row of the latest panel build; each rebuild replaces it.
     */
    public InfoItemTextFragment weeklyDistanceFragment;

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {

        state = Section.STATUS;

        ArrayList<BWSchedule> schedules = getScheduleService().getSchedules();

        // Check if we have a pre-selected schedule
        BWSchedule selectedSchedule = null;
        if (!schedules.isEmpty()) {
            // The shared index is clamped: any out-of-range value falls back to the first
            // schedule, e.g. index 5 with 3 schedules selects schedule 0.
            int index = ScheduleListFragment.currentIndex;
            selectedSchedule = schedules.get(index >= 0 && index < schedules.size() ? index : 0);
        }

        topLayout.removeAllViews();

        // add to header
        headerFragment = HeaderFragment.newInstance(selectedSchedule == null ? getResources().getString(R.string.Status) : selectedSchedule.getBwOrganisation().getName());
        // With no schedule the header shows the generic Status title; otherwise it shows the
        // organisation name.
        addToHeader(headerFragment);
        scheduleListFragment = ScheduleListFragment.newInstance(schedules, 1);
        addToHeader(scheduleListFragment);

        // add bottom buttons
        bottomLayout.removeAllViews();
        commitFragment(bottomLayout.getId(), new DividerFragment(), null);
        commitFragment(bottomLayout.getId(), new TabButtonsFragment(), null);

        // The login refresh and the three warnings run only after every header and bottom fragment
        // is committed.
        refreshLogin();
        showPowerSavingWarning();
        showGpsWarning();
        showPushNotifWarning();
    }

    /**
     * Rebuilds the panel from scratch: the scroll layout is cleared, then the rows are committed
     * top to bottom.
     */
    public final void refreshStatusPanel() {
        scrollLayout.removeAllViews();

        // Spacer
        commitFragment(scrollLayout.getId(), new DividerFragment(), null);

        Resources res = getResources();

        // The app counts as running only when the engine is initialised, GPS is on, location is
        // permitted and power saving is off; notifications do not affect it.
        boolean status = Engine.IsInitialized() && gpsEnabled && locationPermitted && !powerSaveEnabled;
        // The session manager comes from the application-wide factory; a null client config hides
        // both optional sections.
        SessionManager sessionManager = (SessionManager) ServiceFactory.getInstance(getApplicationContext()).getService(23);
        BWClientConfig clientConfig = sessionManager.getClientConfig();
        // This flag decides whether the weekly distance row, its divider and the distance query
        // are added.
        boolean showParkingEvent = clientConfig != null && clientConfig.showStatusMileage();
        if (showParkingEvent) {
            // The row starts with an empty value and is kept in the field and in the query
            // handler, so a later result can reach it.
            commitFragment(scrollLayout.getId(), weeklyDistanceFragment = InfoItemTextFragment.createWithStyle("Weekly distance", "",
                    0, InfoItemTextFragment.InfoItemKind._none_,
                    R.color.dark_gray, R.color.black, "", -1,
                    R.color.dark_gray, 0), null);

            DividerFragment divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
            commitFragment(scrollLayout.getId(), divider, null);
            // The anonymous handler carries this activity and the new row; each panel rebuild
            // starts a new query.
            QueryHandler queryHandler = new DistanceQueryHandler(this, weeklyDistanceFragment) {
                @Override
                public void Result(Object value) {
                    // The result is cast to Double, so any other type here throws a
                    // ClassCastException.
                    Double raw = (Double) value;
                    // Here this is the handler, not the activity, so the runnable can reach both
                    // the activity and the row.
                    runIfAlive(new ReportValueRunnable(this, raw));
                }

                @Override
                public void OnFail(int error, String desc) {

                }
            };
            ActivityManager.GetTripWeeklyDistance(queryHandler);
        }
        // App status
        commitFragment(scrollLayout.getId(), InfoItemTextFragment.createWithStyle(res.getString(R.string.App_status), res.getString(status ? R.string.Running : R.string.Not_running),
                0, InfoItemTextFragment.InfoItemKind._none_,
                R.color.dark_gray, status ? R.color.green : R.color.red_2, "", -1,
                R.color.dark_gray, 0), null);

        // divider
        DividerFragment divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
        // In the rows below, green marks the healthy state: ON for GPS and notifications, granted
        // for location, but OFF for power saving.
        commitFragment(scrollLayout.getId(), divider, null);

        // Location permission
        commitFragment(scrollLayout.getId(), InfoItemTextFragment.createWithStyle(res.getString(R.string.Location_permission), res.getString(locationPermitted ? R.string.Granted : R.string.Denied),
                0, InfoItemTextFragment.InfoItemKind._none_,
                R.color.dark_gray, locationPermitted ? R.color.green : R.color.red_2, "", -1,
                R.color.dark_gray, 0), null);
        //gps
        commitFragment(scrollLayout.getId(), InfoItemTextFragment.createWithStyle(res.getString(R.string.GPS), res.getString(gpsEnabled ? R.string.ON : R.string.OFF),
                0, InfoItemTextFragment.InfoItemKind._none_,
                R.color.dark_gray, gpsEnabled ? R.color.green : R.color.red_2, "", -1,
                R.color.dark_gray, 0), null);

        //power saving mode
        commitFragment(scrollLayout.getId(), InfoItemTextFragment.createWithStyle(res.getString(R.string.Power_saving_mode), res.getString(powerSaveEnabled ? R.string.ON : R.string.OFF),
                0, InfoItemTextFragment.InfoItemKind._none_,
                R.color.dark_gray, powerSaveEnabled ? R.color.red_2 : R.color.green, "", -1,
                R.color.dark_gray, 0), null);

        //notifications
        commitFragment(scrollLayout.getId(), InfoItemTextFragment.createWithStyle(res.getString(R.string.Notifications), res.getString(pushPermitted ? R.string.ON : R.string.OFF),
                0, InfoItemTextFragment.InfoItemKind._none_,
                R.color.dark_gray, pushPermitted ? R.color.green : R.color.red_2, "", -1,
                R.color.dark_gray, 0), null);


        // divider
        divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
        commitFragment(scrollLayout.getId(), divider, null);


        // Disclaimer
        commitFragment(scrollLayout.getId(), InfoItemTextFragment.create(res.getString(R.string.Disclaimer), "", 0, InfoItemTextFragment.InfoItemKind._button_), null);

        // Panic Button
        BWClientConfig panicConfig = sessionManager.getClientConfig();
        // The config is read again; a null config hides the panic button and its divider.
        boolean showPanicButton = panicConfig != null && panicConfig.showStatusPanic();

        if (showPanicButton) {
            // divider
            divider = DividerFragment.newInstance(R.dimen.view_size_20_dip);
            commitFragment(scrollLayout.getId(), divider, null);

            // The panic row is styled red and is passed 1 where the other rows pass 0.
            commitFragment(scrollLayout.getId(), InfoItemTextFragment.createWithStyle(res.getString(R.string.alert_button), "",
                    1, InfoItemTextFragment.InfoItemKind._button_,
                    R.color.red, R.color.dark_gray, "", -1,
                    R.color.dark_gray, 0), null);
        }
    }

    @Override
    public void refreshViews() {
    }

    @Override
    public void onNextClicked(final int listenerId) {
        // The id check and the null check run later, inside runIfAlive, because the fragment is
        // only set in initWithServices.
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                // Only listener id 1 moves the schedule list forward. Other ids are ignored.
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
    public void onPause() {
        // Both receivers are unregistered before the superclass pause and their fields nulled, so
        // the next resume registers fresh ones.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        if (engineStateReceiver != null) {
            bm.unregisterReceiver(engineStateReceiver);
            engineStateReceiver = null;
        }
        LocalBroadcastManager bm2 = LocalBroadcastManager.getInstance(this);
        if (infoItemReceiver != null) {
            bm2.unregisterReceiver(infoItemReceiver);
            infoItemReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        BWApplication application = (BWApplication) getApplication();
        // The flags are re-read from the application on each resume, so changes made while paused
        // still show.
        gpsEnabled = application.gpsEnabled;
        locationPermitted = application.locationPermitted;
        pushPermitted = application.pushPermitted;
        powerSaveEnabled = application.powerSaveEnabled;

        if (engineStateReceiver == null) {
            engineStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each known code sets one flag: 10/11 GPS on/off, 20/21 location
                    // granted/denied, 30/31 power saving on/off, 40/41 notifications on/off. A
                    // missing extra reads as 0 and, like any other code, changes nothing.
                    final int state = intent.getIntExtra("state", 0);
                    switch (state) {
                        case 10:
                            gpsEnabled = true;
                            break;
                        case 11:
                            gpsEnabled = false;
                            break;
                        case 20:
                            locationPermitted = true;
                            break;
                        case 21:
                            locationPermitted = false;
                            break;
                        case 30:
                            powerSaveEnabled = true;
                            break;
                        case 31:
                            powerSaveEnabled = false;
                            break;
                        case 40:
                            pushPermitted = true;
                            break;
                        case 41:
                            pushPermitted = false;
                            break;
                    }
                    // The panel is rebuilt for each broadcast, including codes that changed no
                    // flag.
                    runIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatusPanel();
                        }
                    });
                }
            };
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
            // Only broadcasts with exactly this action string reach the receiver.
            bm.registerReceiver(engineStateReceiver, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));
        }

        // The panel is built after the flags are copied, so the rows reflect the current values.
        refreshStatusPanel();
        //Load organization data
        getScheduleService().refreshOverrides(new ScheduleLoadListener(this), false);

        LocalBroadcastManager bm2 = LocalBroadcastManager.getInstance(this);
        // Unregistering any leftover receiver first keeps a single InfoClickReceiver registered.
        if (infoItemReceiver != null)
            bm2.unregisterReceiver(infoItemReceiver);
        infoItemReceiver = new InfoClickReceiver(this);
        bm2.registerReceiver(infoItemReceiver, new IntentFilter("InfoItemTextFragmentAction"));

    }

    @Override
    public void onPageShown(final int itemId, final String value, int tag) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                // An empty page value falls back to the Status title.
                if (headerFragment != null)
                    headerFragment.setHeaderText(value.isEmpty() ? getResources().getString(R.string.Status) : value);
            }
        });
    }

    @Override
    public void loadData() {
    }

    /**
     * Handler of the weekly distance query: it keeps the screen and the row the distance is shown
     * in.
     */
    public static abstract class DistanceQueryHandler implements QueryHandler {
        /**
         * Set once in the constructor; the anonymous subclass in refreshStatusPanel passes the
         * handler itself to its result runnable.
         */
        public final StatusActivity activity;
        public final InfoItemTextFragment fragment;

        public DistanceQueryHandler(StatusActivity activity, InfoItemTextFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }
    }
}
