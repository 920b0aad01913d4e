/*
 * Checks how the application starts the engine in each monitoring mode and how it answers the
 * engine's lifecycle broadcasts with notifications. Starts go through the application's
 * startEngine with record listeners whose answers collect in results, and runUntil steps the
 * looper until the expected answers or states appear. optOut turns drive monitoring off on the
 * backend account and reloads it before a start. lifecycle sends one lifecycle state as a local
 * broadcast and steps the screens once so the receiver runs.
 */
package org.aaafoundation.fleet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core.ThreadChecks;
import app.core.UserSession;
import app.prefs.MivarenPrefs;
import app.service.ServiceFactory;
import app.service.SessionManager;

import com.mivaren.context.ContextService;
import com.mivaren.context.Engine;
import com.talvolia.common.BWApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: engine start in a monitoring mode, and the engine's lifecycle notifications. */
public class EngineJobsTest extends HostTestBase {
    private BWApplication bw() {
        return (BWApplication) app;
    }

    /**
     * Reads a posted notification by id from the notification manager's shadow; it is null when
     * none with that id is showing.
     */
    private Notification shown(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void monitoredStartRunsInForegroundServiceAndRejectsConcurrentStart() throws Exception {
        signUp("ann@example.com", "secret-pw1");
        // Two starts in a row: the second answers first, failing with -1078, while the first is
        // still running and then succeeds.
        bw().startEngine(bw().computeMonitoringMode(), record("first"));
        bw().startEngine(bw().computeMonitoringMode(), record("second"));
        runUntil(() -> results.size() == 2);
        assertEquals("[second:-1078, first:ok]", results.toString());
        assertTrue(Engine.IsInitialized() && Engine.IsMonitoringDrives());
        assertEquals(ContextService.State.Running, ContextService.State());
        assertEquals("background-run-notif-channel-id", shown(436791).getChannelId());
        assertEquals(ThreadChecks.MonitoringState.AUTOMATIC, ThreadChecks.getMonitoringState(app));
        // A monitored start also enqueues the unique sync work.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.mivaren.worker.syncup").get().get(0).getState());
    }

    /** The account has drive monitoring off, as the backend says when the app reloads it. */
    private void optOut() {
        signUp("ann@example.com", "secret-pw1");
        // The flag is changed on the backend, then the account reload and the wait make the
        // session report monitoring as off.
        backend().account("ann@example.com").sdkMonitoring = false;
        ((SessionManager) ServiceFactory.getInstance(app).getService(23)).refreshAccount();
        runUntil(() -> !UserSession.getInstance(app).isDriveMonitoringEnabled());
    }

    @Test
    public void optedOutStartRunsUnmonitoredWithoutService() {
        optOut();
        bw().startEngine(bw().computeMonitoringMode(), record("start"));
        // The wait also needs engineStarting to clear, so the whole start sequence has ended, not
        // just the listener call.
        runUntil(() -> results.size() == 1 && !bw().engineStarting);
        assertEquals("[start:ok]", results.toString());
        assertEquals(ContextService.State.Running, ContextService.State());
        // Without the service, nothing is posted under the id the monitored start used.
        assertNull(shown(436791));
        assertEquals(ThreadChecks.MonitoringState.UNMONITORED, ThreadChecks.getMonitoringState(app));
    }

    private void lifecycle(int state) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Engine.ACTION_LIFECYCLE).putExtra("state", state));
        screens.step();
    }

    @Test
    public void lifecycleStatesShowAndCancelNotifications() {
        // Each of the three off states posts its own notification; the titles are checked below,
        // and the permission notice carries a content intent.
        lifecycle(Engine.GPS_DISABLED);
        lifecycle(Engine.POWER_SAVE_MODE_ENABLED);
        lifecycle(Engine.LOCATION_PERMISSION_DENIED);
        assertEquals(app.getString(R.string.gps_notif_title), shown(24352).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.power_notif_title), shown(24356).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown(24354).contentIntent);
        // The matching on states cancel all three notices.
        lifecycle(Engine.GPS_ENABLED);
        lifecycle(Engine.POWER_SAVE_MODE_DISABLED);
        lifecycle(Engine.LOCATION_PERMISSION_GRANTED);
        assertNull(shown(24352));
        assertNull(shown(24356));
        assertNull(shown(24354));
        // The first mandatory-update state posts nothing while the next-notice time lies ahead.
        lifecycle(Engine.SDK_UPDATE_MANDATORY);
        assertNull(shown(24358));
        // Three days later the update notice shows.
        MivarenPrefs.getInstance(app).putLong2("keyNextUpdateNotification", System.currentTimeMillis() - 1);
        lifecycle(Engine.SDK_UPDATE_MANDATORY);
        assertEquals(app.getString(R.string.sdk_update_title), shown(24358).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void syncMovesMutedToUnmonitoredAndInitRequiredRestarts() {
        optOut();
        // A MUTED start leaves drives unmonitored; the SYNCHRONIZED state then moves this
        // opted-out account to UNMONITORED.
        bw().startEngine(ThreadChecks.MonitoringState.MUTED, record("muted"));
        runUntil(() -> results.size() == 1 && !bw().engineStarting);
        assertEquals(ThreadChecks.MonitoringState.MUTED, ThreadChecks.getMonitoringState(app));
        assertFalse(Engine.IsMonitoringDrives());
        lifecycle(Engine.SYNCHRONIZED);
        runUntil(() -> ThreadChecks.getMonitoringState(app) == ThreadChecks.MonitoringState.UNMONITORED && !bw().engineStarting);
        // Once the engine is destroyed, an INIT_REQUIRED state makes the app initialize it again.
        Engine.Destroy(app, record("destroy"));
        runUntil(() -> results.size() == 2);
        lifecycle(Engine.INIT_REQUIRED);
        runUntil(Engine::IsInitialized);
    }
}
