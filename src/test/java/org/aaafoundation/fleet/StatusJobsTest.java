/*
 * Opens the status tab after the returning-user start and checks its rows. These are the weekly
 * distance from a drive put on the fleet server, the app and power-saving status, and the panic
 * alert, which goes out only once its dialog is confirmed. statusTab must run before either check,
 * since it opens the screen and waits for it to settle.
 */
package org.aaafoundation.fleet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Drive;
import com.mivaren.context.FleetManager;
import com.talvolia.activities.StatusActivity;

import host.engine.EngineStore;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 (status panel) and 24 (panic alert from the status panel). */
public class StatusJobsTest extends HostTestBase {
    /**
     * Puts the optional drive JSON on the fleet server first, so the status screen finds it when
     * it loads; a failed put throws and ends the test.
     */
    private void statusTab(String drive) throws JSONException {
        tabs();
        if (drive != null) {
            FleetManager.PutDrive(new Drive(drive), new CompletionListener() {
                public void OnSuccess() {
                }

                public void OnFail(int code, String message) {
                    throw new AssertionError(message);
                }
            });
        }
        screens.top().findViewById(R.id.layout_status).performClick();
        until(StatusActivity.class);
        screens.settle(1000);
    }

    @Test
    public void statusPanelShowsWeeklyDistanceAndFollowsPowerSaving() throws JSONException {
        // A 12.4 km drive of this week, as the fleet server holds it.
        statusTab("{\"id\":\"7b1d2c3e-0000-4000-8000-000000000001\",\"startTime\":" + System.currentTimeMillis() + ",\"distance\":12400}");
        String text = screens.text();
        assertTrue(text, text.startsWith("Status\nWeekly distance\n7.7 mi\nApp status\nRunning\nLocation permission\nGranted\n"
                + "GPS\nOn\nPower saving mode\nOff\nNotifications\nOn\n"));
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // The broadcast tells the app that the mode changed. The rows must then read Not running
        // for the app and On for power saving.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        screens.settle(500);
        text = screens.text();
        assertTrue(text, text.contains("App status\nNot running\n") && text.contains("Power saving mode\nOn\n"));
    }

    @Test
    public void panicRowSendsAlertAfterConfirmation() throws JSONException {
        statusTab(null);
        click("Send alert");
        screens.settle(200);
        // Tapping the row only asks; no alert may be stored before the positive button confirms.
        assertEquals(0, EngineStore.alerts.size());
        button(DialogInterface.BUTTON_POSITIVE);
        screens.settle(500);
        assertEquals(1, EngineStore.alerts.size());
        assertEquals("PANIC", EngineStore.alerts.get(0).optString("name"));
        assertEquals("PANIC", EngineStore.alerts.get(0).optString("description"));
        assertEquals("Your alert was sent.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
