package org.aaafoundation.fleet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.network.core.ApiError;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.ui.TabButtonsFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.context.CompletionListener;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.push.FCMMessageService;

import host.HostStart;
import host.Screens;
import host.backend.BackendStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app in its host. Before Robolectric creates the application, HostStart
 * gives each test a new process, a fresh device, the engine stand-in at its seed and a new backend
 * stand-in; screens starts what the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Screens screens = new Screens();
    /** What the calls given record(name) answered, in order: "name:ok" or "name:code". */
    protected final List<String> results = new ArrayList<>();

    protected BackendStandIn backend() {
        return HostStart.backend;
    }

    /** Registers an account through the app's own session code, which keeps its credentials. */
    protected void signUp(String username, String password) {
        final ApiError[] result = new ApiError[1];
        final boolean[] done = new boolean[1];
        SessionManager session = (SessionManager) ServiceFactory.getInstance(app).getService(23);
        session.register("Ann", "Driver", username, null, password, true, new SessionManager.RegisterCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(ApiError error) {
                result[0] = error;
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            screens.step();
        }
        if (!done[0] || result[0] != null) {
            throw new AssertionError("sign-up failed: " + result[0]);
        }
    }

    /** Runs the looper, following what the app starts, until an activity of the class shows. */
    protected <T extends Activity> T until(Class<T> type) {
        return screens.until(type);
    }

    /** Grants the location and activity-recognition permissions, and the others given. */
    protected void grant(String... more) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(app).grantPermissions(more);
    }

    /** A returning user: signed up, the account's required field given, the permissions granted. */
    protected void returningUser(String... more) {
        signUp("ann@example.com", "secret-pw1");
        backend().account("ann@example.com").fields.put(1, "1234");
        grant(more);
    }

    /** Runs the looper until a screen with the tab bar shows. */
    protected Activity untilTabs() {
        return screens.until(a -> a instanceof FragmentActivity && ((FragmentActivity) a).getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof TabButtonsFragment), 20000);
    }

    /** A returning user starts the app and gets the first tab. */
    protected Activity tabs(String... more) {
        returningUser(more);
        screens.launch();
        return untilTabs();
    }

    /** A returning user opens Settings from the first tab. */
    protected SettingsActivity settings() {
        tabs().findViewById(R.id.layout_settings).performClick();
        return until(SettingsActivity.class);
    }

    /** The views under v, in layout order, of this class or showing this whole text. */
    protected static List<View> views(View v, Object what) {
        List<View> out = new ArrayList<>();
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && v.isShown() && what.toString().contentEquals(((TextView) v).getText())) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i), what));
        }
        return out;
    }

    /** The first of those views, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Object what) {
        List<View> found = views(v, what);
        return found.isEmpty() ? null : (T) found.get(0);
    }

    /** Taps the nth view of the showing screen with this text, or the clickable row around it, and runs what is due. */
    protected void click(String text, int nth) {
        List<View> found = views(screens.top().getWindow().getDecorView(), text);
        assertTrue(text + " not in\n" + screens.text(), found.size() > nth);
        View v = found.get(nth);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first view of the showing screen with this text. */
    protected void click(String text) {
        click(text, 0);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    protected static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The message of the dialog that shows, or "" when none shows. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /** A listener that adds its call's answer to results under this name. */
    protected CompletionListener record(final String name) {
        return new CompletionListener() {
            @Override
            public void OnSuccess() {
                results.add(name + ":ok");
            }

            @Override
            public void OnFail(int code, String message) {
                results.add(name + ":" + code);
            }
        };
    }

    /** Hands the app's FCM service a push with these data keys and values, as Firebase does, and lets the app answer. */
    protected void push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(FCMMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
        screens.settle(300);
    }

    /** Runs the looper until the condition holds, for 15 s at the most. */
    protected void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; results " + results, System.currentTimeMillis() < end);
            screens.step();
        }
    }
}
