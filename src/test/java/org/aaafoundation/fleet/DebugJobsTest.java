/*
 * Exercises the debug tools reached from Settings, an issue report screen and the header's
 * Bluetooth LE indicator; each test starts from settings(...) with chosen meta-data switches on.
 * Helpers do what plain clicks can't. touch sends a down and up pair to debug rows, recorder
 * collects local broadcast actions into a list, and fix feeds GPS fixes through the location
 * manager's shadow. rows counts location rows in the screen text, and markers reads the shown
 * map's markers through the map shadows. After each action the main looper runs, so the app's
 * posted work is done before the test checks it.
 */
package org.aaafoundation.fleet;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppConfig;
import app.core.UserSession;
import app.prefs.MivarenPrefs;
import app.loma.LomaMapFragment;
import app.ui.HeaderFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mivaren.context.ActivityManager;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.debug.loma.LomaActivity;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.debug.report.ReportActivity;

import host.gms.MapShadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 61-66: the debug tools of Settings, the issue report and the BLE tile indicator. */
public class DebugJobsTest extends HostTestBase {

    /** A returning user at Settings, the app built with the given meta-data switched on. */
    private SettingsActivity settings(String... metaOn) {
        // Each key is set on the installed package's meta-data before settings() launches the app,
        // so the switches are on from the first screen.
        for (String key : metaOn) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                    .putBoolean(key, true);
        }
        return settings();
    }

    /** Job 61: session, hosts and build shown; the GitHub token checked and kept; LED broadcasts; the crash row. */
    @Test
    public void debugInfoShowsSessionKeepsGitHubTokenAndSendsLedBroadcasts() {
        settings("debug.enable");
        click("Debug info");
        until(DebugInfoActivity.class);
        // The screen text is read once, and each expected row must appear somewhere in it.
        String text = screens.text();
        for (String row : new String[]{"UserName: ann@example.com", "Host US: " + backend().url(), "DebugEnable: true",
                "AppId: org.aaafoundation.fleet", "Token: (empty/invalid)"}) {
            assertTrue(row, text.contains(row));
        }

        // With no token kept, the row reads (empty/invalid); touching it opens the token input
        // dialog.
        touch("Token: (empty/invalid)");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_text_github_token);
        input.setText("too-short");
        // A short value is refused: the dialog stays open and the field gets the Invalid error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Invalid", String.valueOf(input.getError()));
        // A 40-character value with spaces around it is accepted and stored trimmed, and the row
        // then shows only its first and last eight characters joined by " ... ".
        input.setText(" 0123456789abcdefghij0123456789ABCDEFGHIJ ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0123456789abcdefghij0123456789ABCDEFGHIJ", AppConfig.getGitHubToken(app));
        assertTrue(screens.text().contains("Token: 01234567 ... CDEFGHIJ\n"));

        List<String> sent = new ArrayList<>();
        IntentFilter led = new IntentFilter("com.talvolia.broadcast.MOBELISK_LED_ON");
        led.addAction("com.talvolia.broadcast.MOBELISK_LED_OFF");
        // Registered before the touches, so both LED broadcasts are caught in the order they are
        // sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder(sent), led);
        touch("LED ON!");
        touch("LED OFF!");
        assertEquals(Arrays.asList("com.talvolia.broadcast.MOBELISK_LED_ON", "com.talvolia.broadcast.MOBELISK_LED_OFF"), sent);

        assertNotNull(UserSession.getInstance(app).token);
        // Remove Token clears the session token that sign-up left set.
        touch("Remove Token");
        assertNull(UserSession.getInstance(app).token);
        // The crash row throws while its touch is handled on the test thread; fail marks the case
        // where nothing is thrown.
        try {
            touch("SIMULATE A CRASH");
            fail();
        } catch (RuntimeException crash) {
            assertEquals("This is a crash", crash.getMessage());
        }
    }

    /** Job 62: the newest ten locations of the trip, on the map and in the list; older ones on "Load more"; live ones added. */
    @Test
    public void locationLogListsMapsLoadsMoreAndFollowsLiveLocations() {
        // A manual trip is started first, so the fixes that follow are logged under it.
        settings("debug.enable");
        ActivityManager.StartSingleManualTrip();
        screens.settle(500);
        long now = System.currentTimeMillis();
        // Twelve fixes 0.001 degrees apart going north, 2 s apart and ending 2 s before now; i =
        // 11 gives 41.891 at now - 2000.
        for (int i = 0; i < 12; i++) {
            fix(41.880 + i * 0.001, now - (12 - i) * 2000);
        }
        click("Locations");
        LomaActivity loma = until(LomaActivity.class);
        screens.settle(500);
        // Only the newest ten fixes show at first, and the list starts with the newest, 41.8910.
        assertEquals(10, rows());
        assertTrue(screens.text().startsWith("LoMa\nTransportation - "));
        assertTrue(screens.text().contains("(41.8910|-87.6300) - \n0 mi\n"));
        List<Marker> markers = markers(loma);
        // The map holds one marker more than there are list rows, and its last marker sits on the
        // newest fix.
        assertEquals(11, markers.size());
        assertEquals(41.891, markers.get(10).getPosition().latitude, 1e-9);

        // Load more brings in the two oldest fixes, so the list then ends with 41.8800, its 0.1 mi
        // distance and the Load more row.
        click("Load more");
        screens.settle(500);
        assertEquals(12, rows());
        assertTrue(screens.text().endsWith("(41.8800|-87.6300) - \n0.1 mi\nLoad more\n"));

        // A live fix is added at once as a thirteenth row, without reopening the screen.
        fix(41.9, now);
        assertEquals(13, rows());
        assertTrue(screens.text().contains("(41.9000|-87.6300) - \n0 mi\nTransportation - "));

        // Clicking a row puts a marker for that fix last on the map, here at 41.885.
        click("(41.8850|-87.6300) - ");
        screens.settle(500);
        markers = markers(loma);
        assertEquals(41.885, markers.get(markers.size() - 1).getPosition().latitude, 1e-9);
    }

    /** Job 63: a chosen or typed debug note is confirmed and kept in the engine's diagnostics log. */
    @Test
    public void debugNoteIsConfirmedAndKeptInDiagnostics() throws IOException {
        settings("debug.enable");
        click("Send debug note");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is chosen by id through the menu, which runs the same handler a tap would; the
        // toast confirms the note.
        menu.getMenu().performIdentifierAction(R.id.item_in_traffic, 0);
        assertEquals("Debug note sended", ShadowToast.getTextOfLatestToast());
        click("Send debug note");
        // The custom item opens a dialog with a text field, and button1 is that dialog's positive
        // button.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_custom_log, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Flat tyre at depot");
        dialog.findViewById(android.R.id.button1).performClick();
        // The looper is idled so the note is written before the log file is read.
        shadowOf(Looper.getMainLooper()).idle();
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "diag/engine.log").toPath()), StandardCharsets.UTF_8);
        // Each note is written to the engine's diagnostics log under the files directory as a
        // D-level DBGNote line.
        assertTrue(log.contains(" D DBGNote: In traffic\n"));
        assertTrue(log.contains(" D DBGNote: Flat tyre at depot\n"));
    }

    /** Job 64: the diagnostics folder is zipped and offered to a mail app for the support address. */
    @Test
    public void sendDiagnosticsMailsZippedLogToSupport() throws IOException {
        settings("debug.enable");
        click("Send diagnostics (1)");
        // The mail start is not queued at once, so the looper is idled in 10 ms steps until an
        // activity start is queued, for 10 s at most.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        // The started intent carries the mail intent in its EXTRA_INTENT extra, as a chooser does.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("ConsumerId: " + UserSession.getInstance(app).getConsumerId(), mail.getStringExtra(Intent.EXTRA_TEXT));
        // The zip is shared as a content uri from the app's file provider and read back through
        // the content resolver.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.aaafoundation.fleet.file_provider", zip.getAuthority());
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("diag/engine.log", entry.getName());
            String zipped = read(in);
            assertFalse(zipped.isEmpty());
            String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "diag/engine.log").toPath()), StandardCharsets.UTF_8);
            // The log can grow after zipping, so the zipped text only has to be a prefix of the
            // kept file; the zip holds just this one entry.
            assertTrue(kept.startsWith(zipped));
            assertNull(in.getNextEntry());
        }
    }

    /** Job 65: nothing in the app starts the report (started here as its extras ask); it needs a GitHub token, then checks its form and sends nothing. */
    @Test
    public void issueReportAsksForTokenThenChecksItsFormAndSendsNothing() {
        settings("debug.enable");
        Intent intent = new Intent(app, ReportActivity.class).putExtra("keyReportTitle", "Missing drive");
        screens.start(intent);
        // Without a token the report shows the token error dialog, and its positive button leads
        // to Settings.
        assertEquals(app.getString(R.string.report_issue_error_token), dialogText());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        until(SettingsActivity.class);

        // The token is written straight into the prefs and committed at once, so the restarted
        // report finds it.
        MivarenPrefs.getInstance(app).prefs.edit().putString("keyGitHubToken", "0123456789abcdefghij").commit();
        ReportActivity report = (ReportActivity) screens.start(intent);
        // The start time field defaults to now; only the date part, the first ten characters of
        // MM/dd/yyyy, is compared, so a minute passing during the test can't break the check.
        String now = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date());
        assertTrue(screens.text(), screens.text().startsWith("Report\nTITLE\nMissing drive\nTRIP START TIME\n" + now.substring(0, 10)));
        EditText start = report.startTimeInput.getView().findViewById(R.id.edit_text_view);
        start.setText("");
        // An empty time sets an error on the field and shows no dialog.
        submit(report);
        assertEquals("User start time is empty", String.valueOf(start.getError()));
        // Text not in the date format brings up the invalid date dialog; it is dismissed so that
        // dialogText afterwards reports only a new dialog.
        start.setText("yesterday");
        submit(report);
        assertEquals(app.getString(R.string.invalid_date_format), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // A well-formed time passes the checks, so no dialog shows and the report stays on top.
        start.setText("12/15/2026 08:30");
        submit(report);
        assertEquals("", dialogText());
        assertTrue(screens.top() == report);
    }

    /**
     * Presses the right image button of every header fragment the report holds, which submits the
     * form, then runs the posted work.
     */
    private void submit(ReportActivity report) {
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (f instanceof HeaderFragment) {
                ((HeaderFragment) f).rightImageButton.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 66: the header's BLE tile asks for the state, shows what the tile's link answers and asks it to scan. */
    @Test
    public void bleTileAsksStateShowsAnswerAndAsksScan() {
        // Registered before Settings starts, so the state request sent during startup is caught.
        List<String> sent = new ArrayList<>();
        IntentFilter asks = new IntentFilter("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_REQUEST");
        asks.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_SCAN");
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder(sent), asks);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // One bonded device is set before launch, so the header's left button shows with the on
        // icon.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:AA:BB"))); // the tile
        SettingsActivity settings = settings("bluetooth.tile.enable");
        // The newest recorded action must be the state request sent at start.
        assertEquals("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_REQUEST", sent.get(sent.size() - 1));
        HeaderFragment header = null;
        // The last HeaderFragment in the manager's list is the one kept.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            header = f instanceof HeaderFragment ? (HeaderFragment) f : header;
        }
        assertTrue(header.leftButtonFrame.isShown());
        assertEquals(R.drawable.btle_on, shadowOf(header.leftImageButton.getDrawable()).getCreatedFromResId());
        // With no bonded device left, the click sends a scan request and the icon changes to the
        // off drawable.
        shadowOf(adapter).setBondedDevices(Collections.emptySet()); // the tile is gone
        header.leftImageButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_SCAN", sent.get(sent.size() - 1));
        assertEquals(R.drawable.btle_off, shadowOf(header.leftImageButton.getDrawable()).getCreatedFromResId());
    }

    /**
     * Adds each received action, in arrival order, to the given list; the tests register it with a
     * filter for the actions they expect.
     */
    private static BroadcastReceiver recorder(List<String> actions) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
    }

    /**
     * Copies the rest of the current zip entry in 8 KB chunks until read reports its end, then
     * decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A fix of the device's GPS, at this latitude on Chicago's meridian. */
    private void fix(double lat, long time) {
        // Each fix has its own wall time but the current elapsed realtime, and a 5 m accuracy.
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-87.63);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        // After delivery, the main looper's clock moves on 1.1 s and the screens settle, so
        // delayed work from this fix runs before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screens.settle(100);
    }

    /** The location rows the log shows. */
    private int rows() {
        // Splits the screen text at each coordinate row, "(lat|lon) - " with four decimals and a
        // newline. The -1 limit keeps a trailing empty part, so n rows give n + 1 parts; two such
        // rows give three parts and a count of 2.
        return screens.text().split("\\(\\d+\\.\\d{4}\\|-?\\d+\\.\\d{4}\\) - \n", -1).length - 1;
    }

    /** The markers on the map the log shows now. */
    private static List<Marker> markers(LomaActivity loma) {
        // Several LomaMapFragment instances can be held; the last one whose view is on screen is
        // used.
        LomaMapFragment shown = null;
        for (Fragment f : loma.getSupportFragmentManager().getFragments()) {
            if (f instanceof LomaMapFragment && f.getView() != null && f.getView().isShown()) {
                shown = (LomaMapFragment) f;
            }
        }
        // The support map fragment's shadow gives the GoogleMap, and the GoogleMap's shadow lists
        // the markers added to it.
        Fragment map = shown.getChildFragmentManager().findFragmentById(R.id.loma_view_map);
        GoogleMap googleMap = ((MapShadows.ShadowSupportMapFragment) Shadow.extract(map)).getMap();
        return ((MapShadows.ShadowGoogleMap) Shadow.extract(googleMap)).getMarkers();
    }

    /** Touches a debug row, which answers touches rather than clicks. */
    private void touch(String text) {
        // The row is the parent of the view with this text, because the row, not the text, takes
        // the touch.
        View v = (View) find(screens.top().getWindow().getDecorView(), text).getParent();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A zero-length down and up pair at (1, 1); each event is recycled once dispatched,
            // then the looper runs what the touch posted.
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
