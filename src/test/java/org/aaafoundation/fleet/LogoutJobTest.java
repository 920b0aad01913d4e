package org.aaafoundation.fleet;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core.UserSession;
import app.ui.TabButtonsFragment;

import com.mivaren.context.Engine;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.SignUpOrLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: log out from Settings. */
public class LogoutJobTest extends HostTestBase {
    @Test
    public void logoutFromSettingsClearsTheSessionAndStopsTheEngine() throws Exception {
        signUp("ann@example.com", "secret-pw1");
        backend().account("ann@example.com").fields.put(1, "1234");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        screens.launch();
        Activity tabs = screens.until(a -> a instanceof FragmentActivity && ((FragmentActivity) a).getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof TabButtonsFragment), 20000);
        tabs.findViewById(R.id.layout_settings).performClick();
        Activity settings = until(SettingsActivity.class);
        clickable(settings.getWindow().getDecorView(), app.getString(R.string.logout)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(SignUpOrLoginActivity.class);
        assertNull(UserSession.getInstance(app).getUsername());
        assertFalse(Engine.IsInitialized());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(436791));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.mivaren.worker.syncup").get().get(0).getState());
    }

    /** The clickable row that shows the text. */
    private static View clickable(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
