/*
 * Drives the app's start-up in the host test harness. The first test checks the stores and how
 * credentials are kept after sign-up. The second forces the launcher's engine start to fail and
 * retries from the error screen. The third changes the device's build tags to trip the
 * rooted-device gate. Each test signs up the same user before acting.
 */
package org.aaafoundation.fleet;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import app.core.UserSession;
import app.service.DatabaseService;

import com.talvolia.activities.LaunchErrorActivity;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Jobs 1, 2 and 5: the application's start, the launch gate's failure route and the rooted-device gate. */
public class StartupJobsTest extends HostTestBase {
    @Test
    public void appInitOpensTheStoresAndKeepsCredentialsEncrypted() {
        // The stores opened at start must be at schema version 13. The trip table must answer a
        // query even when empty, since count(*) always returns one row.
        assertEquals(13, DatabaseService.database.getVersion());
        try (Cursor c = DatabaseService.database.rawQuery("SELECT count(*) FROM ttTrip", null)) {
            assertTrue(c.moveToFirst());
        }
        signUp("ann@example.com", "secret-pw1");
        String stored = app.getSharedPreferences("tl_sc", 0).getString("a_uuu", null);
        // The stored username must differ from the plain address, so the preference does not hold
        // it as plain text.
        assertNotEquals("ann@example.com", stored);
        assertTrue(app.getSharedPreferences("tl_set_pref", 0).contains("tl_set"));
        // Clearing the cached session makes getInstance build a new one, so the username has to
        // come back from the stored preferences.
        UserSession.instance = null;
        assertEquals("ann@example.com", UserSession.getInstance(app).getUsername());
    }

    @Test
    public void launchFailureShowsErrorScreenAndRetryGoesOn() {
        signUp("ann@example.com", "secret-pw1");
        // A start already under way (a worker's, say) makes the launcher's own start fail.
        BWApplication bw = (BWApplication) app;
        bw.startEngine(bw.computeMonitoringMode(), null);
        screens.launch();
        Activity error = until(LaunchErrorActivity.class);
        assertEquals("(Already Starting, do not restart)", ((TextView) error.findViewById(R.id.text_view_error_code)).getText().toString());
        // Stepping until the first start ends lets the retry begin a fresh start instead of
        // hitting the same guard again.
        while (bw.engineStarting) {
            screens.step();
        }
        error.findViewById(R.id.lauch_button).performClick();
        screens.until(a -> !(a instanceof LauncherActivity) && !(a instanceof LaunchErrorActivity), 20000);
    }

    @Test
    public void rootedDeviceGateLogsOutAndEndsTheApp() {
        BWApplication bw = (BWApplication) app;
        signUp("ann@example.com", "secret-pw1");
        // With the build's default tags, the gate lets the app go on and keeps the credentials.
        bw.checkRootedDevice(false);
        screens.settle(100);
        assertTrue(UserSession.getInstance(app).hasCredentials());
        ShadowBuild.setTags("test-keys");
        // Build tags of test-keys make the gate end the app by throwing on the main looper, which
        // surfaces here through settle.
        bw.checkRootedDevice(false);
        try {
            screens.settle(2000);
            fail("the app goes on on a rooted device");
        } catch (RuntimeException e) {
            assertEquals("Rooted device", e.getMessage());
        }
        assertFalse(UserSession.getInstance(app).hasCredentials());
    }
}
