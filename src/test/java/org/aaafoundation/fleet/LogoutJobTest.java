/*
 * Drives logout from the Settings screen through its confirmation dialog, then checks that the
 * session's username, the running engine, one posted notification and the unique sync work are all
 * cleared.
 */
package org.aaafoundation.fleet;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core.UserSession;

import com.mivaren.context.Engine;
import com.talvolia.activities.SignUpOrLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: log out from Settings. */
public class LogoutJobTest extends HostTestBase {
    @Test
    public void logoutFromSettingsClearsTheSessionAndStopsTheEngine() throws Exception {
        settings();
        click(app.getString(R.string.logout));
        button(DialogInterface.BUTTON_POSITIVE);
        // The checks below run only once the login activity is on top, so the logout has finished
        // before anything is read.
        until(SignUpOrLoginActivity.class);
        assertNull(UserSession.getInstance(app).getUsername());
        assertFalse(Engine.IsInitialized());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(436791));
        // Only the first entry under that unique work name is read, and it must be cancelled
        // rather than merely missing.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.mivaren.worker.syncup").get().get(0).getState());
    }
}
