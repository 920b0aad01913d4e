package org.aaafoundation.fleet;

import android.app.Activity;
import android.app.Application;

import app.network.core.ApiError;
import app.service.ServiceFactory;
import app.service.SessionManager;

import host.HostStart;
import host.Screens;
import host.backend.BackendStandIn;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the app in its host. Before Robolectric creates the application, HostStart
 * gives each test a new process, a fresh device, the engine stand-in at its seed and a new backend
 * stand-in; screens starts what the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Screens screens = new Screens();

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
}
