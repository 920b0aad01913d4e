/*
 * Builds and drives the settings screen. initWithServices fetches the session, organization and
 * token services, then rebuildMenu fills the scroll layout with rows chosen by session state,
 * client config, manifest metadata and debug flags, each tagged with a MenuRow ordinal. Row taps
 * come back through onSelected and switch changes through onValueChanged, which either hands off
 * to MonitorModeToggle or ManualModeToggle or reverts the switch. onResumeFragments resyncs the
 * account name and switch states and registers lifecycleReceiver until onPause, and a broadcast
 * with state 0 rebuilds the menu.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;

import app.common.util.helpers.DiagLog;

import app.cache.DiagnosticsExporter;

import app.core.AppConfig;
import app.core.IntSelectionListener;
import app.core.PermissionUtils;
import app.core.Section;
import app.core.ThreadChecks;
import app.core.UserSession;
import app.core.ValueChangeListener;
import app.core.BackgroundExecutor;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.LauncherCompletionListener;
import app.fleet.ui.SettingsFileListener;
import app.fleet.ui.SettingsMenuListener;
import app.fleet.ui.SettingsSyncClickListener;

import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.VinliTokenService;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;
import app.ui.TabButtonsFragment;
import app.ui.TextRowFragment;
import app.ui.ToggleButtonRowFragment;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageResult;
import com.talvolia.debug.loma.LomaActivity;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.workers.MonitorModeWorker2;

import java.io.File;

import org.aaafoundation.fleet.R;

/**
 * Settings screen. Menu rows are identified by MenuRow ordinals, and toggle changes and row taps
 * come back as those ints through onValueChanged and onSelected.
 */
public class SettingsActivity extends BaseTtActivity
        implements IntSelectionListener, ValueChangeListener
{
    /**
     * Assigned by rebuildMenu only when the trip recording row is shown, so every reader checks
     * for null before use.
     */
    public ToggleButtonRowFragment monitorDriveSwitch;
    /**
     * Assigned by rebuildMenu only when the manual mode metadata flag is on and the user is not a
     * customer; readers check for null.
     */
    public ToggleButtonRowFragment manualDriveSwitch;
    /**
     * Kept so onResumeFragments can update the displayed username without rebuilding the menu.
     */
    public TextRowFragment accountItem;
    /**
     * Set by rebuildMenu only inside the debug section; the send-diag row that reads it in
     * onSelected is added only in that same section.
     */
    public File diagDir;
    /**
     * Kept as the anchor view for the debug note popup in onSelected.
     */
    public TextRowFragment debugNoteItem;
    public SessionManager session;
    public OrganizationService featureSet;
    public VinliTokenService vinliState;

    /**
     * Shows a please-wait dialog and asks the application to start the engine in the given mode.
     * LauncherCompletionListener receives the dialog, the mode, and whether location permission
     * still has to be requested. That flag is true only when the permission is not granted and the
     * mode requires it.
     */
    public static void startEngineWithMode(SettingsActivity self, ThreadChecks.MonitoringState mode)
    {
        boolean enablePermissions = ContextCompat.checkSelfPermission(self, PermissionUtils.locationPermission) != PackageManager.PERMISSION_GRANTED && ThreadChecks.requiresLocationPermission(mode);
        AlertDialog progress = AppUtils.showProgressDialog(self, R.string.please_wait);

        ((BWApplication)self.getApplication()).startEngine(mode, new LauncherCompletionListener(self, progress, enablePermissions, mode));
    }

    @Override
    public void initWithServices(ServiceFactory f)
    {
        state = Section.SETTINGS;

        // Services are fetched by numeric id and cast. rebuildMenu reads session, featureSet and
        // vinliState, so these assignments must come before it.
        vinliState = (VinliTokenService)f.getService(28);
        session = (SessionManager)f.getService(23);
        featureSet = (OrganizationService)f.getService(2);

        // Clearing the top layout first keeps a repeated init from stacking a second header.
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstance(getResources().getString(R.string.settings)));
        rebuildMenu();

        refreshMonitorFragments();
    }

    /**
     * Returns the monitor drives label. When MonitorModeWorker2 reports an expiration time above
     * zero, a space and an until-phrase with the formatted date are appended; zero or less gives
     * the bare label.
     */
    public final String monitorStatusText()
    {
        Context ctx = this.getApplicationContext();
        String result = "";
        long exp = MonitorModeWorker2.getExpirationTimestamp(ctx);
        if (exp > 0L) {
            // date and time, abbreviated month, no year
            String s2 = DateUtils.formatDateTime(ctx, exp, 65561);
            result = new StringBuilder()
                    .append(" ")
                    .append(getResources().getString(R.string.drive_monitoring_until, s2))
                    .toString();
        }

        return getResources().getString(R.string.monitor_drives) + result;
    }

    /**
     * Clears the bottom layout and re-adds a divider and the tab buttons. It runs at init and
     * again after schedule groups refresh.
     */
    public final void refreshMonitorFragments()
    {
        bottomLayout.removeAllViews();
        commitFragment(bottomLayout.getId(), new DividerFragment(), null);
        commitFragment(bottomLayout.getId(), new TabButtonsFragment(), null);
    }

    /**
     * Row ids are the ordinals of these constants, so inserting or reordering constants changes
     * every id passed to onValueChanged and onSelected.
     */
    public enum MenuRow
    {
        MENU_ACCOUNT,
        MENU_EXTRA_INFO,
        MENU_LOGOUT,

        MENU_PROFILE,
        MENU_FLEETS,
        MENU_SCHEDULES,
        MENU_VEHICLE_CLASS,

        MENU_MONITOR_DRIVE,
        MENU_MANUAL_DRIVE,

        MENU_FEEDBACK,
        MENU_LEGAL,
        MENU_ADD_VEHICLE,

        MENU_VINLI,

        MENU_DEBUG_INFO,
        MENU_DEBUG_LOCATIONS,
        MENU_DEBUG_SEND_LOG,
        MENU_DEBUG_SEND_DIAG
    }

    /**
     * Clears and refills the scroll layout in a fixed order: an account section, a preferences
     * section added only when data collection is disabled, an "other" section, a debug section
     * when debugging is on, then an empty sub-header at the end.
     */
    public final void rebuildMenu()
    {
        scrollLayout.removeAllViews();

        Context ctx = this.getApplicationContext();
        UserSession session = UserSession.getInstance(ctx);

        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance(getResources().getString(R.string.account)), null);
        // The literal id 0 is the ordinal of MENU_ACCOUNT, so tapping this row opens the account
        // screen.
        addToScroll(accountItem = TextRowFragment.newInstance(0, UserSession.getInstance(this).getUsername(), true));
        commitFragment(scrollLayout.getId(), new DividerFragment(), null);

        PageResult extraFields = this.session.getIdentityConfig();

        // The extra info row is added only when the identity config exists and has at least one
        // result.
        if (extraFields != null && !extraFields.getResults().isEmpty()) {
            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                   scrollLayout,
                   this,
                   DiagLog.createTextRow(this, R.string.extra_info, MenuRow.MENU_EXTRA_INFO.ordinal(), true),
                   null
           ), null);
        }

        BWClientConfig config = this.session.getClientConfig();
        // A missing client config still shows logout; only a config whose showLogout returns false
        // hides it.
        boolean canLogout = config == null || config.showLogout();
        
        if (canLogout)
        {
            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                    scrollLayout,
                    this,
                    DiagLog.createTextRow(this, R.string.logout, MenuRow.MENU_LOGOUT.ordinal(), false),
                    null
            ), null);
        }

        if (!AppConfig.isDataCollectionEnabled(ctx)) {
            commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance(getResources().getString(R.string.preferences)), null);

            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                    scrollLayout,
                    this,
                    DiagLog.createTextRow(this, R.string.Profile, MenuRow.MENU_PROFILE.ordinal(), true),
                    null
            ), null);

            // m is true only when the teams.enable metadata is explicitly false; with the default
            // of true the fleets row is shown.
            boolean m = !AppUtils.getMetaBoolean(ctx, "teams.enable", true);
            if (!m) {
                commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                        scrollLayout,
                        this,
                        DiagLog.createTextRow(this, R.string.fleets, MenuRow.MENU_FLEETS.ordinal(), true),
                        null
                ), null);
            }

            // Schedules needs both the organization feature and the session's permission to show
            // it.
            if (featureSet.hasSchedules() && this.session.canShowSchedules()) {
                commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                        scrollLayout,
                        this,
                        DiagLog.createTextRow(this, R.string.Schedules, MenuRow.MENU_SCHEDULES.ordinal(), true),
                        null
                ), null);
            }

            if (!session.isCustomer()) {
                commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                        scrollLayout,
                        this,
                        DiagLog.createTextRow(this, R.string.Vehicle_class, MenuRow.MENU_VEHICLE_CLASS.ordinal(), true),
                        null
                ), null);
            }

            BWClientConfig cc = this.session.getClientConfig();
            // The trip recording switch needs a config with the flag and a non-customer user. It
            // starts checked when the current monitor mode counts as active.
            if ((cc != null && cc.showTripRecordingSettings()) && !session.isCustomer())
            {
                monitorDriveSwitch = ToggleButtonRowFragment.newInstance(
                        MenuRow.MENU_MONITOR_DRIVE.ordinal(),
                        monitorStatusText(),
                        ThreadChecks.isMonitorActive(ThreadChecks.getMonitorMode(ctx)));

                addToScroll(monitorDriveSwitch);
                commitFragment(scrollLayout.getId(), new DividerFragment(), null);
            }

            // The manual switch is off unless manual.mode.switch.enable metadata is true, and its
            // initial state reflects whether the current mode counts as manual.
            if (AppUtils.getMetaBoolean(ctx, "manual.mode.switch.enable", false) && !session.isCustomer()) {
                manualDriveSwitch = ToggleButtonRowFragment.newInstance(
                        MenuRow.MENU_MANUAL_DRIVE.ordinal(),
                        getResources().getString(R.string.manual_drive_detection),
                        ThreadChecks.isManualActive(ThreadChecks.getMonitorMode(ctx)));

                addToScroll(manualDriveSwitch);
                commitFragment(scrollLayout.getId(), new DividerFragment(), null);
            }
        }

        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance(getResources().getString(R.string.other)), null);

        // Feedback is shown if any one of contact, rate-app or share-app is allowed.
        if (this.session.canShowContact() || this.session.canShowRateApp() || this.session.canShowShareApp())
        {
            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                  scrollLayout,
                  this,
                  DiagLog.createTextRow(this, R.string.feedback, MenuRow.MENU_FEEDBACK.ordinal(), true),
                  null
            ), null);
        }

        commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                scrollLayout,
                this,
                DiagLog.createTextRow(this, R.string.legal, MenuRow.MENU_LEGAL.ordinal(), true),
                null
        ), null);
        
        BWClientConfig cfConfig = this.session.getClientConfig();
        // Add vehicle needs a config that allows VIN scanning and a non-customer user; a null
        // config hides it.
        boolean showAddVehicle = cfConfig != null && cfConfig.showVinScan() && !this.session.session.isCustomer();
        
        if (showAddVehicle)
        {
            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                    scrollLayout,
                    this,
                    DiagLog.createTextRow(this, R.string.Add_vehicle, MenuRow.MENU_ADD_VEHICLE.ordinal(), true),
                    null
            ), null);
        }

        if (
            AppUtils.getMetaBoolean(ctx, "vinli.enable", false) &&
            session.isDriveMonitoringEnabled()
        )
        {

            // With an existing token the row is built with extra options, including a green bullet
            // drawable; without one the plain text row is used, and tapping it opens the connect
            // screen.
            TextRowFragment vinliRow =
                    vinliState.token != null
                    ? TextRowFragment.newInstanceWithOptions(
                            MenuRow.MENU_VINLI.ordinal(),
                            getResources().getString(R.string.vinli_diagnostics),
                            false,
                            R.color.black,
                            false,
                            "",
                            R.drawable.bullet_green,
                            R.dimen.view_size_10_dip,
                            R.dimen.view_size_10_dip,
                            "",
                            0,
                            false,
                            false)
                    : DiagLog.createTextRow(this, R.string.vinli_diagnostics, MenuRow.MENU_VINLI.ordinal(), true);

            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                    scrollLayout,
                    this,
                    vinliRow,
                    null
            ), null);
        }

        // The debug section also appears while the application's pendingStart is set, even if
        // debug mode is off.
        boolean isDebug = AppConfig.isDebugEnabled(ctx) || getBwApplication().pendingStart;
        if (isDebug) {
            commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance(getResources().getString(R.string.Debug)), null);

            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                    scrollLayout,
                    this,
                    DiagLog.createTextRow(this, R.string.Debug_info, MenuRow.MENU_DEBUG_INFO.ordinal(), true),
                    null
            ), null);

            commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                    scrollLayout,
                    this,
                    DiagLog.createTextRow(this, R.string.locations, MenuRow.MENU_DEBUG_LOCATIONS.ordinal(), true),
                    null
            ), null);

            debugNoteItem = DiagLog.createTextRow(this, R.string.Send_debug_note, MenuRow.MENU_DEBUG_SEND_LOG.ordinal(), true);
            addToScroll(debugNoteItem);
            commitFragment(scrollLayout.getId(), new DividerFragment(), null);

            // The diag row appears only when files/diag is a directory with at least one entry;
            // its label carries the count, so three files give the send-diag text followed by "
            // (3)".
            diagDir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/diag");
            if (diagDir.exists() && diagDir.isDirectory()) {
                int n = diagDir.listFiles().length;
                if (n > 0) {
                    commitFragment(scrollLayout.getId(), DiagLog.createDivider(
                            scrollLayout,
                            this,
                            TextRowFragment.newInstance(MenuRow.MENU_DEBUG_SEND_DIAG.ordinal(), getResources().getString(R.string.send_diag) + " (" + n + ")", true),
                            null
                    ), null);
                }
            }
        }
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance(""), null);
    }

    /**
     * Switch changes are acted on only when off-duty tracking is allowed or there are no
     * schedules. Otherwise a dialog explains that duty follows the schedule and the switch that
     * fired is set back to its previous position.
     */
    @Override
    public void onValueChanged(int id, boolean state)
    {
        if (getSessionManager().allowsOffDutyTracking() || !getScheduleService().hasSchedules()) {

            if (id == MenuRow.MENU_MONITOR_DRIVE.ordinal()) {
                // runIfAlive is used so the toggle work is only run through the activity's
                // liveness check rather than called directly.
                runIfAlive(new MonitorModeToggle(this, state));
            } else if (id == MenuRow.MENU_MANUAL_DRIVE.ordinal()) {
                runIfAlive(new ManualModeToggle(this, state));
            }
            return;
        }

        AppUtils.showOkDialog(this,
                "",
                getResources().getString(R.string.drive_monitoring_duty_is_schedule_driven),
                null
        );

        if (id == MenuRow.MENU_MONITOR_DRIVE.ordinal() && monitorDriveSwitch != null) {
            monitorDriveSwitch.setToggleState(!state);
        }
        else if (id == MenuRow.MENU_MANUAL_DRIVE.ordinal() && manualDriveSwitch != null) {
            manualDriveSwitch.setToggleState(!state);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        // Paired with the registration in onResumeFragments, so the receiver is only registered
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lifecycleReceiver);
        super.onPause();
    }

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();

        if (accountItem != null) {
            String name = UserSession.getInstance(this).getUsername();

            // Updates the existing row's text view in place, which relies on the fragment's view
            // already being created by this point.
            TextView accountName = (TextView)accountItem.getView().findViewById(R.id.text_row_text_main);
            accountName.setText(name);
        }

        if (monitorDriveSwitch != null) {
            // Switches are resynced from the stored monitor mode because it may have changed on
            // another screen; the label is refreshed for a new expiration time.
            monitorDriveSwitch.setToggleState(ThreadChecks.isMonitorActive(ThreadChecks.getMonitorMode(this)));
            monitorDriveSwitch.textView.setText(monitorStatusText());
        }

        if (manualDriveSwitch != null) {
            manualDriveSwitch.setToggleState(ThreadChecks.isManualActive(ThreadChecks.getMonitorMode(this)));
        }

        // Registration happens after the views are resynced, and the receiver then rebuilds the
        // menu on engine lifecycle broadcasts until onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(lifecycleReceiver, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));
        // After schedule groups refresh successfully the bottom area is rebuilt through
        // runIfAlive; failures are ignored.
        getScheduleService().refreshGroups(new OrganizationService.VoidCallback()
        {
            @Override
            public void onSuccess()
            {
                runIfAlive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshMonitorFragments();
                    }
                });
            }

            @Override
            public void onFailure(String reason)
            {

            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    public void loadData()
    {

    }

    @Override
    public void refreshViews()
    {

    }

    /**
     * Rebuilds the whole menu when the state extra is 0. That is also the default, so a broadcast
     * without the extra triggers a rebuild too.
     */
    public BroadcastReceiver lifecycleReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int newState = intent.getIntExtra("state", 0);
            if (newState == 0) {
                runIfAlive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rebuildMenu();
                    }
                });
            }
        }
    };

    @Override
    public void onSelected(int id) {

        // id must be a valid MenuRow ordinal. Any other value makes values()[id] throw
        // ArrayIndexOutOfBoundsException.
        switch (MenuRow.values()[id]) {

            case MENU_ACCOUNT:
                Intent intent = new Intent(this, UserAccountActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_EXTRA_INFO: {
                Intent a = new Intent(this, IdentityExtraFieldsActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
            break;

            // Logout asks for confirmation first; SettingsSyncClickListener handles yes, and no
            // has no listener, so it only dismisses.
            case MENU_LOGOUT: {
                String title = getResources().getString(R.string.logout);
                String msg = getResources().getString(R.string.do_you_want_to_logout);
                AppUtils.showYesNoDialog(this, title, msg, new SettingsSyncClickListener(this), null);
            }
            break;

            case MENU_PROFILE:
                Intent intent0 = new Intent(this, ProfileActivity.class);
                startActivity(intent0);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_FLEETS:
                Intent intent1 = new Intent(this, FleetsActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_SCHEDULES: {
                Intent intent2 = new Intent(this, SchedulesActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
            break;

            case MENU_VEHICLE_CLASS:
                Intent intent3 = new Intent(this, VehicleClassActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case MENU_FEEDBACK: {
                Intent a = new Intent(this, FeedbackActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
            break;

            case MENU_LEGAL: {
                Intent a = new Intent(this, LegalActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
            break;

            case MENU_VINLI:
                // With a token already present, the row only shows an already-connected notice
                // instead of opening the connect screen.
                if (vinliState.token != null) {
                    AppUtils.showOkDialog(this, this.getResources().getString(R.string.vinli_diagnostics), this.getResources().getString(R.string.vinli_already_connected), null);
                }
                else {
                    Intent a = new Intent(this, VinliActivity.class);
                    startActivity(a);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
                break;

            case MENU_ADD_VEHICLE: {
                Intent b = new Intent(this, AddVehicleActivity.class);
                startActivity(b);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case MENU_DEBUG_INFO: {
                Intent a = new Intent(this, DebugInfoActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            } break;

            case MENU_DEBUG_LOCATIONS: {
                Intent a = new Intent(this, LomaActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            } break;

            // The popup needs the debug note row's view as its anchor, so this case does nothing
            // when the row or its view is missing.
            case MENU_DEBUG_SEND_LOG: {
                if (debugNoteItem == null) {
                    break;
                }

                View debugNoteView = debugNoteItem.getView();
                if (debugNoteView == null) {
                    break;
                }

                PopupMenu popupMenu = new PopupMenu(this, debugNoteView);
                SettingsMenuListener reportButtonListener = new SettingsMenuListener(this);
                popupMenu.setOnMenuItemClickListener(reportButtonListener);
                popupMenu.inflate(R.menu.menu_send_debug_note);
                popupMenu.show();
            }
            break;

            // Packs the diag files into diag.zip in a diagnostics folder under the cache dir. If
            // that folder is missing and cannot be created, a centred error toast is shown
            // instead.
            case MENU_DEBUG_SEND_DIAG:
                Context context = getApplicationContext();

                File zipDir = new File(context.getCacheDir(), "diagnostics/");
                if (!zipDir.exists() && !zipDir.mkdirs()) {
                    String err = getString(R.string.error);
                    Toast toast = Toast.makeText(context, err, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                }
                else {
                    File zipFile = new File(zipDir, "diag.zip");
                    // Any earlier archive is deleted so the export writes a fresh file.
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }

                    showProgress();

                    // The exporter runs on the background executor, zipping diagDir as set by
                    // rebuildMenu. It is given the main looper and reports to
                    // SettingsFileListener, which receives the zip file.
                    DiagnosticsExporter diag = new DiagnosticsExporter(diagDir.getAbsolutePath(), zipFile.getAbsolutePath(), Looper.getMainLooper(), new SettingsFileListener(this, context, zipFile));
                    BackgroundExecutor.execute(diag);
                }
            break;
        }
    }
}
