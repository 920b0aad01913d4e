/*
 * Tests the vehicle screens reached from settings (type, class, VIN scan, identity details, Vinli
 * sign-in) and the duty and monitoring rules that follow the fleet's schedules. Most tests start
 * as a returning user; duty tests then join a group, set a schedule on the fleet server and
 * relaunch through withSchedule. The await and query helpers wrap the fleet callbacks and step the
 * looper until an answer comes. idle moves the main looper's clock forward so delayed engine
 * restarts run. Checks read the monitoring state, the server's overrides and the unique restart
 * work in WorkManager.
 */
package org.aaafoundation.fleet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.core.ThreadChecks.MonitoringState;
import app.datamodel.parcel.VehicleIdentityParcel;
import app.ui.TextRowFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.Organization;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleEntry;
import com.mivaren.context.ScheduleOverride;
import com.mivaren.context.Time;
import com.talvolia.activities.AddVehicleActivity;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.activities.ScheduleActivity;
import com.talvolia.activities.SchedulesActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.TripsActivity;
import com.talvolia.activities.VINScannerActivity;
import com.talvolia.activities.VehicleClassActivity;
import com.talvolia.activities.VehicleTypeActivity;
import com.talvolia.activities.VinliActivity;
import com.talvolia.datamodel.BWVehicleClass;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.workers.MonitorModeWorker2;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static app.core.ThreadChecks.getMonitoringState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 35 to 44: vehicle type, class, VIN, identity, Vinli; duty, schedules, monitoring modes. */
public class VehicleDutyJobsTest extends HostTestBase {
    /**
     * VIN is the vehicle number the scans and screens are expected to show. RESTART_WORK is the
     * unique WorkManager name whose queued work the duty tests inspect and run.
     */
    private static final String VIN = "1FTBR1C8XMKA12345", RESTART_WORK = "com.tourmalinelabs.MonitorModeWorker2";

    private Activity signUpAndStart() {
        // Grants the camera permission as part of the returning-user start.
        return tabs(Manifest.permission.CAMERA);
    }

    /**
     * The user joins the group by its key (when one is given) and the fleet sets the user's work
     * hours in the organization, every day from start to end o'clock; then the user opens the app.
     */
    private Activity withSchedule(String groupKey, int orgId, int start, int end, boolean active) {
        if (groupKey != null) {
            await(l -> FleetManager.JoinGroup(groupKey, l));
        }
        // The schedule takes the default zone at call time, so a test that moves the zone must do
        // it before calling this.
        Schedule schedule = new Schedule(orgId, "Shift", true, TimeZone.getDefault());
        ArrayList<ScheduleEntry> days = new ArrayList<>();
        for (ScheduleEntry.DayOfWeek day : ScheduleEntry.DayOfWeek.values()) {
            // Every day gets the same whole-hour span; for example, 8 and 17 give 8:00 to 17:00
            // each day. Passing active as false leaves the days without work hours.
            days.add(new ScheduleEntry(day, new Time(start, 0), new Time(end, 0), active));
        }
        schedule.Entries(days);
        await(l -> FleetManager.SetSchedule(schedule, l));
        // Relaunching after the server changes makes the app read the new group and schedule.
        screens.launch();
        untilTabs();
        screens.settle(1500); // the app fetches the schedules again
        idle(11); // a duty change restarts the engine 10 s later while the app shows
        return screens.top();
    }

    private void await(Consumer<CompletionListener> call) {
        // Null means no answer yet. An empty string marks success, and a failure is kept as code
        // and message, so the final assert shows the server's reason.
        String[] result = {null};
        call.accept(new CompletionListener() {
            public void OnSuccess() {
                result[0] = "";
            }

            public void OnFail(int code, String message) {
                result[0] = code + " " + message;
            }
        });
        // Runs the looper one step at a time until either callback has fired.
        while (result[0] == null) {
            screens.step();
        }
        assertEquals("", result[0]);
    }

    private <T> T query(Consumer<QueryHandler<T>> call) {
        // Keeps the first result; a failure throws at once and ends the wait as a test failure.
        List<T> result = new ArrayList<>();
        call.accept(new QueryHandler<T>() {
            public void Result(T value) {
                result.add(value);
            }

            public void OnFail(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        while (result.isEmpty()) {
            screens.step();
        }
        return result.get(0);
    }

    private String override(int orgId) {
        // Returns the type of the first override for the organization, or null when it has none.
        for (ScheduleOverride o : this.<ArrayList<ScheduleOverride>>query(FleetManager::GetScheduleOverrides)) {
            if (o.OrgId() == orgId) {
                return o.Type();
            }
        }
        return null;
    }

    private void idle(int seconds) {
        // Moves the main looper's clock on by the seconds given, running the tasks that fall due,
        // then lets the app settle for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        screens.settle(1000);
    }

    private SettingsActivity settings(Activity tab) {
        tab.findViewById(R.id.layout_settings).performClick();
        SettingsActivity settings = until(SettingsActivity.class);
        screens.settle(500);
        return settings;
    }

    /** Taps the row or button that shows the text, and lets the app answer. */
    private void tap(String text) {
        click(text);
        screens.settle(500);
    }

    private Dialog dialog() {
        screens.settle(300);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void confirm(Dialog d) {
        // button1 is the dialog's positive button.
        d.findViewById(android.R.id.button1).performClick();
    }

    private List<WorkInfo> restartWork() throws Exception {
        // Blocks on the future for the work queued under the restart name; an empty list means
        // none was queued.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(RESTART_WORK).get();
    }

    /** A zone in which it is now about the given hour. */
    private static TimeZone zoneAt(int hour) {
        // The offset is the wanted hour minus the current UTC time of day, wrapped into one day.
        // For example, hour 6 at 20:15 UTC gives 6 - 20.25 = -14.25 h, wrapped to 9.75 h, so the
        // local time is 30:00, which is 6:00 the next day.
        long day = 24 * 3600000L, offset = Math.floorMod(hour * 3600000L - System.currentTimeMillis() % day, day);
        // Offsets above half a day are taken one day back, so the zone stays between -12 and +12
        // hours. For example, hour 6 at 10:00 UTC wraps to 20 h and becomes -4 h.
        return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Local");
    }

    private static long today(int hour) {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the milliseconds as they were, hence the separate reset, so the
        // value is a timestamp at the whole hour.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // 35
    @Test
    public void firstLaunchAsksForTheVehicleType() throws Exception {
        // The flag is put in the app's manifest metadata before launch, so the first start shows
        // the vehicle type form.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("vehicle.type.enable", true);
        returningUser(Manifest.permission.CAMERA);
        screens.launch();
        VehicleTypeActivity form = until(VehicleTypeActivity.class);
        assertEquals("Chevrolet", form.makeSpinner.getSelectedItem());
        // Going on with the default make and no model is refused with the form's error.
        form.nextButton.performClick();
        assertEquals(app.getString(R.string.form_vehicle_type_error), form.errorTextView.getText().toString());
        form.makeSpinner.setSelection(1);
        form.modelEditText.setText("Transit");
        form.nextButton.performClick();
        untilTabs();
        // The choice is kept as JSON whose id holds the make and whose name holds the model.
        JSONObject type = new JSONObject(app.getSharedPreferences("mivaren", 0).getString("keyVehicleType", null));
        assertEquals("Ford", type.getString("id"));
        assertEquals("Transit", type.getString("name"));
    }

    // 36
    @Test
    public void chosenVehicleClassIsKept() {
        settings(signUpAndStart());
        tap(app.getString(R.string.Vehicle_class));
        VehicleClassActivity screen = until(VehicleClassActivity.class);
        screens.settle(500);
        String class1 = "10,000 lb - 26,000 lb";
        // Each class row shows its name, then its weight range, on separate lines.
        assertTrue(screens.text(), screens.text().contains("\nClass 1\n" + class1 + "\n"));
        tap(app.getString(R.string.class_1));
        screen.onBackPressed();
        until(SettingsActivity.class);
        tap(app.getString(R.string.Vehicle_class));
        screen = until(VehicleClassActivity.class);
        screens.settle(500);
        // After leaving and reopening the screen, exactly one class view shows its check: that of
        // class 1.
        List<BWVehicleClass.Type> selected = screen.vehicleClassViews.stream().map(WeakReference::get)
                .filter(f -> f.checkIcon.getVisibility() == View.VISIBLE).map(f -> f.vehicleType).collect(Collectors.toList());
        assertEquals(List.of(BWVehicleClass.Type.class1), selected);
    }

    // 37
    @Test
    public void vehicleAddedByScannedVinOpensItsIdentity() {
        settings(signUpAndStart());
        tap(app.getString(R.string.Add_vehicle));
        AddVehicleActivity screen = until(AddVehicleActivity.class);
        screens.settle(500);
        View add = screen.findViewById(R.id.add_button);
        // Add stays disabled until a VIN is in the field.
        assertFalse(add.isEnabled());
        screen.findViewById(R.id.scan_button).performClick();
        VINScannerActivity scanner = until(VINScannerActivity.class);
        // No camera here: the scan ends as the scanner library ends it, with the decoded barcode.
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(
                new BarcodeResult(new Result("1FTBR1C8X MKA12345", null, null, BarcodeFormat.CODE_39), null), null));
        // The scan result is set on the scanner as the barcode library builds it; finishing the
        // scanner returns that result to the add screen.
        scanner.finish();
        until(AddVehicleActivity.class);
        // The scanned text split the VIN with a space. Add is enabled, and the identity opened
        // below shows the VIN joined.
        assertTrue(add.isEnabled());
        add.performClick();
        screens.settle(1000);
        // Tapping the row that shows the VIN opens the new vehicle's identity.
        tap(VIN);
        IdentityVehicleActivity identity = until(IdentityVehicleActivity.class);
        screens.settle(500);
        assertEquals(VIN, identity.vinFragment.bodyText.getText().toString());
    }

    // 37: the scanned text has a word before the VIN; the user then types a space after it.
    @Test
    public void vinIsTakenAloneFromTheScanAndSentTrimmed() {
        settings(signUpAndStart());
        tap(app.getString(R.string.Add_vehicle));
        AddVehicleActivity screen = until(AddVehicleActivity.class);
        screens.settle(500);
        screen.findViewById(R.id.scan_button).performClick();
        VINScannerActivity scanner = until(VINScannerActivity.class);
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(
                new BarcodeResult(new Result("VIN " + VIN, null, null, BarcodeFormat.CODE_39), null), null));
        scanner.finish();
        until(AddVehicleActivity.class);
        EditText vin = screen.findViewById(R.id.vin_edit_text);
        // Only the VIN is taken from the scanned text, without the word before it.
        assertEquals(VIN, vin.getText().toString());
        vin.append(" ");
        screen.findViewById(R.id.add_button).performClick();
        screens.settle(1000);
        tap(VIN);
        IdentityVehicleActivity identity = until(IdentityVehicleActivity.class);
        screens.settle(500);
        // The trailing space typed after the VIN is gone in the identity's external id.
        assertEquals(VIN, identity.externalIdFragment.bodyText.getText().toString());
    }

    // 38
    @Test
    public void vehicleIdentityShowsItsDetails() throws Exception {
        signUpAndStart();
        JSONObject json = new JSONObject().put("id", 7001).put("__typename", "IdentityVehicle").put("VIN", VIN)
                .put("licensePlate", "FLT 204").put("exteriorColor", "White").put("exteriorColorOEM", "YZ")
                .put("interiorColor", "Black").put("interiorColorOEM", "JS");
        // The identity screen is opened directly, with an organization id and a parcel built from
        // the JSON above.
        Intent intent = new Intent(app, IdentityVehicleActivity.class).putExtra("KeyOrgId", 1)
                .putExtra("KeyVehicleIdentity", new VehicleIdentityParcel(new BWVehicleIdentity(new IdentityVehicle(json), 1)));
        IdentityVehicleActivity screen = (IdentityVehicleActivity) screens.start(intent);
        screens.settle(500);
        // The VIN row stays hidden until the details are opened.
        assertFalse(screen.vinFragment.getView().isShown());
        tap(app.getString(R.string.Details));
        assertTrue(screen.vinFragment.getView().isShown());
        assertEquals("FLT 204", screen.licensePlateFragment.bodyText.getText().toString());
        assertEquals("YZ", screen.exteriorColorOemFragment.bodyText.getText().toString());
        assertEquals("JS", screen.interiorColorOemFragment.bodyText.getText().toString());
    }

    // 39
    @Test
    public void vinliAccountConnectsAfterSignIn() {
        settings(signUpAndStart());
        tap(app.getString(R.string.vinli_diagnostics));
        VinliActivity screen = until(VinliActivity.class);
        screens.settle(1000); // no Vinli account linked yet: the sign-in form shows
        ((EditText) screen.findViewById(R.id.vinli_email_edit_text)).setText("ann@vinli.example");
        ((EditText) screen.findViewById(R.id.vinli_password_edit_text)).setText("obd-secret");
        screen.findViewById(R.id.vinli_sign_in_button).performClick();
        until(SettingsActivity.class);
        // The test backend's account for the app user must now hold the Vinli email.
        assertEquals("ann@vinli.example", backend().account("ann@example.com").vinliEmail);
        tap(app.getString(R.string.vinli_diagnostics));
        // Opening the row again only reports that an account is already linked.
        assertEquals(app.getString(R.string.vinli_already_connected), message(dialog()));
    }

    // 40: an organization that tracks no drive off duty; no work hours set, so the user is off duty.
    @Test
    public void onDutyToggleStartsMonitoring() {
        signUpAndStart();
        withSchedule("NIGHT-31", 3, 8, 17, false).findViewById(R.id.layout_trips).performClick();
        until(TripsActivity.class);
        screens.settle(1000);
        // With no work hours, in an organization that tracks nothing off duty, monitoring is
        // forced off.
        assertEquals(MonitoringState.UNMONITORED_FORCED, getMonitoringState(app));
        tap(app.getString(R.string.on_duty));
        assertTrue(screens.text().contains(app.getString(R.string.work_hours_disabled)));
        // The tap sets an on-duty override for organization 3 on the server.
        assertEquals("ONDUTY", override(3));
        // Eleven seconds let the delayed engine restart run, after which detection is automatic.
        idle(11);
        assertEquals(MonitoringState.AUTOMATIC, getMonitoringState(app));
    }

    // 40: the fleet puts the driver on duty and tells the app by a tlkit push.
    @Test
    public void dutyPushFromTheFleetStartsMonitoring() {
        signUpAndStart();
        withSchedule("NIGHT-31", 3, 8, 17, false);
        assertEquals(MonitoringState.UNMONITORED_FORCED, getMonitoringState(app));
        Organization fleet = this.<ArrayList<Organization>>query(FleetManager::QueryOrgs).stream().filter(o -> o.Id() == 3).findFirst().get();
        // The override is set on the server first; the push only tells the app to fetch it.
        await(l -> FleetManager.OverrideSchedule(fleet, "ONDUTY", l));
        push("tlkit", "{\"status\":\"ONDUTY_EVENT\"}");
        screens.settle(1500); // the app fetches the overrides
        idle(11);
        assertEquals(MonitoringState.AUTOMATIC, getMonitoringState(app));
    }

    // 41
    @Test
    public void suggestedWorkHoursAreAppliedToMySchedule() {
        signUpAndStart();
        // Organization 1, with active hours from 9 to 18 every day.
        settings(withSchedule(null, 1, 9, 18, true));
        tap(app.getString(R.string.Schedules));
        FragmentActivity schedules = until(SchedulesActivity.class);
        schedules.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TextRowFragment)
                .findFirst().get().getView().performClick();
        ScheduleActivity screen = until(ScheduleActivity.class);
        screens.settle(500);
        screen.findViewById(R.id.button_apply_suggested).performClick();
        screens.settle(500);
        assertTrue(screen.findViewById(R.id.textview_apply_suggested).isShown());
        Schedule mine = this.<ArrayList<Schedule>>query(FleetManager::GetSchedules).get(0);
        // Applying the suggestion changed Friday to end at 16, read back from the server.
        assertEquals(16, mine.Entries().stream().filter(e -> e.DayOfWeekId() == ScheduleEntry.DayOfWeek.FRIDAY)
                .findFirst().get().End().Hour());
        screen.findViewById(R.id.on_off_toggle_button).performClick(); // "use work hours" off
        screens.settle(500);
        // Turning work hours off puts the driver on duty in organization 1.
        assertEquals("ONDUTY", override(1));
    }

    // 42
    @Test
    public void monitoringSwitchedOffUntilAChosenTime() throws Exception {
        SettingsActivity settings = settings(signUpAndStart());
        settings.monitorDriveSwitch.toggleButton.performClick();
        Dialog day = dialog();
        assertEquals("When should drive monitoring turn back on?", message(day));
        confirm(day); // today
        confirm(dialog()); // in an hour
        screens.settle(2000);
        // Switching off until a chosen time forces the state off, leaves the switch unselected and
        // labels it with the monitor text followed by more.
        assertEquals(MonitoringState.UNMONITORED_FORCED, getMonitoringState(app));
        assertFalse(settings.monitorDriveSwitch.toggleButton.isSelected());
        assertTrue(settings.monitorDriveSwitch.textView.getText().toString().startsWith(app.getString(R.string.monitor_drives) + " "));
        // The unique restart work is queued and waiting.
        assertEquals(WorkInfo.State.ENQUEUED, restartWork().get(0).getState());
    }

    // 42: refused where duty follows the work hours
    @Test
    public void monitoringSwitchIsRefusedWhenDutyFollowsTheSchedule() {
        signUpAndStart();
        SettingsActivity settings = settings(withSchedule("NIGHT-31", 3, 8, 17, false));
        settings.monitorDriveSwitch.toggleButton.performClick();
        // When duty follows the work hours, the switch is refused with a message and nothing
        // changes.
        assertEquals(app.getString(R.string.drive_monitoring_duty_is_schedule_driven), message(dialog()));
        assertFalse(settings.monitorDriveSwitch.toggleButton.isSelected());
        assertEquals(MonitoringState.UNMONITORED_FORCED, getMonitoringState(app));
    }

    // 43
    @Test
    public void manualDetectionAfterConfirmation() {
        SettingsActivity settings = settings(signUpAndStart());
        settings.manualDriveSwitch.toggleButton.performClick();
        Dialog question = dialog();
        // The question warns that no drive is detected until the user starts one.
        assertTrue(message(question).contains(app.getString(R.string.no_drive_detected_until_started_by_you)));
        confirm(question);
        screens.settle(2000);
        assertEquals(MonitoringState.MANUAL, getMonitoringState(app));
        assertTrue(settings.manualDriveSwitch.toggleButton.isSelected());
    }

    // 44: work hours 8 to 17 in an organization that tracks no drive off duty, opened at 6.
    @Test
    public void engineRestartsAtTheNextDutySwitch() throws Exception {
        TimeZone device = TimeZone.getDefault();
        try {
            // Makes it about 6:00 locally, two hours before the work hours start.
            TimeZone.setDefault(zoneAt(6));
            signUpAndStart();
            withSchedule("NIGHT-31", 3, 8, 17, true);
            assertEquals(MonitoringState.UNMONITORED_FORCED, getMonitoringState(app));
            // Off duty, monitoring expires at 8:00 today, when duty begins.
            assertEquals(today(8), MonitorModeWorker2.getExpirationTimestamp(app));
            WorkInfo restart = restartWork().get(0);
            assertEquals(WorkInfo.State.ENQUEUED, restart.getState());
            // The clock reaches the work hours; WorkManager then runs the work, as its job service does.
            TimeZone.setDefault(zoneAt(9));
            WorkManagerImpl.getInstance(app).startWork(restart.getId().toString());
            screens.settle(2000);
            assertEquals(MonitoringState.AUTOMATIC, getMonitoringState(app));
            // Now on duty, the next switch is the end of the work hours at 17:00 today.
            assertEquals(today(17), MonitorModeWorker2.getExpirationTimestamp(app));
        } finally {
            // The host's zone is restored even when an assert fails.
            TimeZone.setDefault(device);
        }
    }
}
