package com.talvolia.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.core.AppConfig;
import app.core.PermissionUtils;
import app.core.ThreadChecks;
import app.core.UserSession;

import app.fleet.ui.DeepLinkLoginListener;
import app.fleet.ui.DeepLinkLogoutRedirectCallback;
import app.fleet.ui.DeepLinkLogoutResultCallback;
import app.fleet.ui.DeepLinkEngineListener;

import app.network.core.ApiError;

import app.service.AuthenticationHandler;
import app.service.ServiceFactory;
import app.service.SessionManager;

import com.talvolia.common.BWApplication;
import com.talvolia.workers.MonitorModeWorker2;
import com.mivaren.context.Diag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

public class DeepLinkActivity extends AppCompatActivity
{
    private static final String TAG = "DeepLinkActivity";

    public static final int DEFAULT_ID = 0;

    /**
     * unknown is the starting value and stays when the scheme, host or path does not match, which
     * makes the request invalid in onCreate.
     */
    public enum DeepLinkAction
    {
        login,
        logout,
        unknown
    };

    public DeepLinkAction action = DeepLinkAction.unknown;
    public String identity;
    public AlertDialog progressDialog;
    /**
     * Set after a foreground location denial or after any background location result; once true,
     * checkLocationPermission stops asking and goes straight to reportMissingPermissions. A
     * granted foreground request leaves it false so the background request can still follow.
     */
    public boolean locationRequested;
    public boolean resultPending;
    /**
     * Set just before the activity recognition request, so that request is made at most once per
     * activity instance.
     */
    public boolean activityRecognitionRequested;

    /**
     * Human-readable labels of denied permissions, appended in the order the results arrive;
     * reportMissingPermissions lists them in reverse.
     */
    public ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Text for the progress dialog, from the "message" query parameter; onCreate supplies a
     * default when it is absent.
     */
    public String message;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_layout);
        Diag.d(TAG, "onCreate");
        // These flags and the list are reset here and again in onDestroy, so each instance starts
        // a fresh permission pass.
        locationRequested = false;
        resultPending = false;
        activityRecognitionRequested = false;
        missingPermissions.clear();

        Intent intent = getIntent();
        Uri data = intent.getData();
        String host = null;
        if (data != null)
        {
            host = data.getHost();
            if ("app".equals(data.getScheme()) && "app.deep.link".equals(host))
            {
                String path = data.getPath();
                if ("/login".equals(path))
                {
                    action = DeepLinkAction.login;
                    identity = data.getQueryParameter("identity");
                    Diag.d(TAG, "Deep Link: login -> " + identity);
                }
                else if ("/logout".equals(path))
                {
                    action = DeepLinkAction.logout;
                    Diag.d(TAG, "Deep Link: logout");
                }
                String callback = data.getQueryParameter("callback");
                // message is read for any path under this host, even one that is neither /login
                // nor /logout.
                message = data.getQueryParameter("message");
            }
        }
        // Logout needs no parameters; login is valid only with a non-empty identity. So /login
        // with no identity or an empty one, or any other path, ends at once with failure.
        boolean validRequest = (action == DeepLinkAction.logout) || ((action == DeepLinkAction.login) && (identity != null) && !identity.isEmpty());
        if (validRequest)
        {
            if (message == null)
                message = "Linking " + getString(com.wang.avi.R.string.app_name);
            // Kept in progressDialog so both DeepLinkFinisher and onDestroy can dismiss it.
            progressDialog = AppUtils.createProgressDialog(this, "", message);

            switch (action)
            {
                case login:
                    UserSession sessionManager = UserSession.getInstance(this);
                    // Three cases. With no stored credentials it logs in directly. With
                    // credentials for a different username, it logs out first, and the logout
                    // completion goes to DeepLinkLogoutRedirectCallback. When already logged in as
                    // the same identity it reports success immediately.
                    if (!sessionManager.hasCredentials())
                    {
                        loginWithIdentity(identity);
                    }
                    else if (!identity.equals(sessionManager.getUsername()))
                    {
                        BWApplication application = (BWApplication)getApplication();
                        application.logout(new DeepLinkLogoutRedirectCallback(this));
                    }
                    else
                        finishWithResult(true, "Login success");
                    break;

                case logout:
                    // The application logout runs only when credentials exist; with none, the
                    // request is already satisfied and succeeds right away.
                    if (UserSession.getInstance(this).hasCredentials())
                    {
                        BWApplication application = (BWApplication)getApplication();
                        application.logout(new DeepLinkLogoutResultCallback(this));
                    }
                    else
                        finishWithResult(true, "Logout success");
                    break;
            }
        }
        else
        {
            finishWithResult(false, "The Uri is not valid");
        }
    }

    /**
     * Gets a SessionManager from the service factory, builds the login secret, and sends the login
     * last, after the callback exists. The year in the secret is read in UTC at call time, so the
     * secret differs on either side of the UTC new year, whatever the device's own time zone.
     */
    public final void loginWithIdentity(String identity)
    {
        SessionManager sessionManager = (SessionManager)ServiceFactory.getInstance(getApplicationContext()).getService(23);
        // Login secret: hash of "+", the API key, the identity, the current UTC year and "^"
        String secret = AppUtils.sha256Base64("+" + AppConfig.getApiKey(getApplicationContext()) + identity + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + "^");
        Diag.d(TAG, "Deep Link: trying login...");
        SessionManager.AuthCallback callback = new SessionManager.AuthCallback()
        {
            @Override
            public void onFail(ApiError apiError)
            {
                // A 400 is treated as "not registered". The identity is then registered with a
                // random code from AppUtils.randomCode, and DeepLinkLoginListener takes over. Any
                // other error code ends the activity with "Login failed".
                if (apiError.code == 400)
                {
                    // Identity not registered yet: register it
                    Diag.d(TAG, "Deep Link: " + identity + " is not registered yet");
                    // Fetched from the factory the same way as sessionManager at the start of the
                    // method.
                    SessionManager registrationManager = (SessionManager)ServiceFactory.getInstance(getApplicationContext()).getService(23);
                    registrationManager.register(null, null, null, identity, AppUtils.randomCode(), true, new DeepLinkLoginListener(DeepLinkActivity.this, identity));
                }
                else
                {
                    Diag.d(TAG, "Deep Link: unrecoverable error " + apiError.toString());
                    finishWithResult(false, "Login failed");
                }
            }

            @Override
            public void onSuccess()
            {
                Diag.d(TAG, "Deep Link: logged in as -> " + identity);
                BWApplication application = (BWApplication)getApplication();
                // Before the engine starts, the worker is checked for restart. The engine runs in
                // the mode the application computes, and DeepLinkEngineListener receives its
                // outcome.
                MonitorModeWorker2.checkRestart(application.getApplicationContext());
                application.startEngine(application.computeMonitoringMode(), new DeepLinkEngineListener(DeepLinkActivity.this));
            }
        };

        // AuthenticationHandler wraps the callback together with the session manager and the
        // identity.
        sessionManager.client.login(identity, secret, new AuthenticationHandler(sessionManager, true, identity, callback));
    }

    /**
     * Each result moves the chain on. 1029 leads to checkActivityRecognition and 1030 to
     * checkLocationPermission. 1027 granted re-enters checkLocationPermission, while 1027 denied
     * and every 1028 lead to reportMissingPermissions. A denial adds a label to
     * missingPermissions, but only a foreground location denial cuts the chain short.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Read phone state
            case 1029:
            {
                if (PermissionUtils.checkGrantResults(permissions, grantResults))
                    Diag.d(TAG, "Read phone state Permission granted");
                else
                {
                    Diag.e(TAG, "User failed to grant Read phone state permission");
                    missingPermissions.add("Read Phone State Permission");
                }
                checkActivityRecognition();
                break;
            }

            // Foreground location
            case 1027:
                // Re-entering checkLocationPermission after a foreground grant lets it go on,
                // above SDK 29, to ask for background location with 1028.
                if (PermissionUtils.checkGrantResults(permissions, grantResults))
                {
                    Diag.d(TAG, "Location Permission Foreground granted");
                    checkLocationPermission();
                }
                else
                {
                    // A foreground denial ends the chain: background location is never asked for.
                    locationRequested = true;
                    Diag.e(TAG, "User failed to grant Foreground location permission");
                    missingPermissions.add("Foreground Location Permission");
                    reportMissingPermissions();
                }
                break;

            // Background location
            case 1028:
                // Set before reporting, so no later pass through checkLocationPermission asks
                // again.
                locationRequested = true;
                if (PermissionUtils.checkGrantResults(permissions, grantResults))
                {
                    Diag.d(TAG, "Location Permission Background granted");
                }
                else
                {
                    Diag.e(TAG, "User failed to grant Background location permission");
                    missingPermissions.add("Background Location Permission");
                }
                reportMissingPermissions();
                break;

            // Activity recognition
            case 1030:
            {
                if (PermissionUtils.checkGrantResults(permissions, grantResults))
                    Diag.d(TAG, "Activity Recognition Permission granted");
                else
                {
                    Diag.e(TAG, "User failed to grant Activity Recognition permission");
                    missingPermissions.add("Activity Recognition Permission");
                }
                checkLocationPermission();
                break;
            }

            default:
                Diag.e(TAG, "Got unexpected result request code " + requestCode);
        }
    }

    @Override
    public void onDestroy()
    {
        Diag.d(TAG, "onDestroy");
        locationRequested = false;
        resultPending = false;
        activityRecognitionRequested = false;
        missingPermissions.clear();
        // Dismissed here so the dialog does not outlive the activity when it is destroyed before
        // DeepLinkFinisher runs.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Diag.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Diag.d(TAG, "onResume");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Diag.d(TAG, "onStart");
    }

    @Override
    public void onStop()
    {
        Diag.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Below SDK 29 it goes straight to the location check. From 29 on, it asks only when the
     * permission is not granted, monitoring is active for the computed mode, and the meta boolean
     * activity.recognition.permission.bypass is false (false by default). A request returns early,
     * and result 1030 continues the chain. When the request was already made, it falls through to
     * location.
     */
    public final void checkActivityRecognition()
    {
        Diag.d(TAG, "checkActivityRecognitionPermission");
        if (Build.VERSION.SDK_INT >= 29)
        {
            boolean permissionNeeded = (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED);
            boolean monitoring = ThreadChecks.isMonitoringActive(((BWApplication)getApplication()).computeMonitoringMode());
            boolean bypassRequired = AppUtils.getMetaBoolean(this, "activity.recognition.permission.bypass", false);
            if (permissionNeeded && monitoring && !bypassRequired)
            {
                Diag.d(TAG, "checkActivityRecognitionPermission need permission");
                if (!activityRecognitionRequested)
                {
                    activityRecognitionRequested = true;
                    String[] list = {"android.permission.ACTIVITY_RECOGNITION"};
                    androidx.core.app.ActivityCompat.requestPermissions(this, list, 1030);
                    return;
                }
                Diag.d(TAG, "checkActivityRecognitionPermission already requested");
            }
            else
            {
                Diag.d(TAG, "checkActivityRecognitionPermission OK");
            }
        }
        checkLocationPermission();
    }

    /**
     * Asks only when permission is still needed and monitoring is active. If not, or when already
     * requested, it goes to reportMissingPermissions. Below SDK 29 the request is fine location
     * only. At 29 background and fine are asked together. Above 29, fine is asked first with 1027,
     * then background with 1028 once fine is granted.
     */
    public final void checkLocationPermission()
    {
        Diag.d(TAG, "checkLocationPermission");
        boolean permissionNeeded = (androidx.core.content.ContextCompat.checkSelfPermission(this, PermissionUtils.locationPermission) != PackageManager.PERMISSION_GRANTED);
        boolean monitoring = ThreadChecks.isMonitoringActive(((BWApplication)getApplication()).computeMonitoringMode());
        if (permissionNeeded && monitoring)
        {
            Diag.d(TAG, "checkLocationPermission need permission");
            if (!locationRequested)
            {
                String[] list;
                int code;

                // Example: on SDK 30 with fine not granted, code 1027 asks for fine; after the
                // grant the result handler calls back here, fine is now granted, and code 1028
                // asks for background.
                if (Build.VERSION.SDK_INT < 29)
                {
                    list = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
                    code = 1028;
                }
                else if (Build.VERSION.SDK_INT == 29)
                {
                    list = new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
                    code = 1028;
                }
                else
                {
                    // Request separately, first foreground then background:
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                    {
                        list = new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"};
                        code = 1028;
                    }
                    else
                    {
                        list = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
                        code = 1027;
                    }
                }
                // Returns so the report waits for the permission result instead of running now.
                androidx.core.app.ActivityCompat.requestPermissions(this, list, code);
                return;
            }
            else
                Diag.d(TAG, "checkLocationPermission already requested");
        }
        else
            Diag.d(TAG, "checkLocationPermission OK");
        reportMissingPermissions();
    }

    /**
     * Runs DeepLinkFinisher on the UI thread, so callbacks on any thread may call it;
     * runOnUiThread runs it at once when already on the UI thread.
     */
    public final void finishWithResult(boolean success, String message)
    {
        runOnUiThread(new DeepLinkFinisher(this, success, message));
    }
    /**
     * Same as finishWithResult, for callers that hold only an activity reference.
     */
    public static void finishActivityWithResult(DeepLinkActivity activity, boolean success, String message)
    {
        activity.runOnUiThread(new DeepLinkFinisher(activity, success, message));
    }

    /**
     * The success text is "Login success" even when the flow was a logout.
     */
    public final void reportMissingPermissions()
    {
        if (missingPermissions.isEmpty())
            finishWithResult(true, "Login success");
        else
        {
            StringBuilder message = new StringBuilder("Missing Permissions: ");
            // Counts down from the size, so labels come out in reverse order; the empty case is
            // handled above. Example: ["A", "B"] gives "Missing Permissions: B, A".
            for (int index = missingPermissions.size();;)
            {
                message.append(missingPermissions.get(--index));
                if (index == 0)
                    break;
                message.append(", ");
            }
            finishWithResult(false, message.toString());
        }
    }
}
