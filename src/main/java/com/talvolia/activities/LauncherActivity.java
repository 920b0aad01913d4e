/*
 * Entry screen that decides how the app starts. On each resume it checks Google Play services,
 * then either starts the engine when the user session has credentials or logs in again with the
 * stored username and password. startEngine may first ask for READ_PHONE_STATE, depending on a
 * manifest meta-data flag, and returns without starting when it asks. The flags reset in onStart
 * tie permission requests to one visible start. onRequestPermissionsResult only logs outcomes and
 * records location denial.
 */
package com.talvolia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.util.AppUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.core.PermissionUtils;
import app.core.TypefaceCache;
import app.core.UserSession;
import app.network.core.ApiError;
import app.service.AuthCallbackAdapter;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.ThemeManager;
import app.fleet.ui.EngineStartListener;
import app.fleet.ui.LoginResultListener;

import com.talvolia.common.BWApplication;
import com.talvolia.workers.MonitorModeWorker2;
import com.mivaren.context.Diag;

import org.aaafoundation.fleet.R;

public class LauncherActivity extends Activity {

    private static final String TAG = "LauncherActivity";
    public static final int defaultCode = 0;

    /**
     * True from onStart until onDestroy; onStop does not clear it.
     */
    public boolean started = false;
    public ThemeManager branding;

    /**
     * Reset to false in onStart and set by the location permission results.
     */
    public boolean locationDenied;
    public boolean phoneStateRequested;
    public boolean flag;

    public final ServiceFactory getServices() {
        return ServiceFactory.getInstance(getApplicationContext());
    }

    public final ThemeManager getBranding() {
        if (branding == null) {
            branding = (ThemeManager) getServices().getService(29);
        }
        return branding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Diag.d(TAG, "onCreate");

        setContentView(R.layout.launcher_layout);

        // Top image
        ImageView image = (ImageView) findViewById(R.id.id_logo);
        image.setImageDrawable(getBranding().landingLogoDrawable);

        Typeface mediumTypeFace = TypefaceCache.loadTypeface(this, "fonts/Lato-Regular.ttf");
        TextView text_view = (TextView) findViewById(R.id.id_text_view);
        text_view.setTypeface(mediumTypeFace);

        // Fill background
        ThemeManager b = getBranding();
        getWindow().setBackgroundDrawable(b.landingBackgroundDrawable);
    }

    public final void startEngine() {

        // check if we need READ_PHONE_STATE
        Diag.d(TAG, "checkReadPhoneStatePermission");
        // The meta-data key defaults to false, so without it the phone-state check is skipped
        // entirely.
        if (AppUtils.getMetaBoolean(this, "read.phone.state.permission.request", false)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Diag.d(TAG, "checkReadPhoneStatePermission not granted");
                // Only the first pass after onStart requests the permission, and that pass returns
                // without starting the engine. When onResume calls startEngine again without an
                // onStart in between, phoneStateRequested is still set, so the engine starts
                // whether or not the permission was granted.
                if (!phoneStateRequested) {
                    phoneStateRequested = true;
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE }, 1029);
                    return;
                } else {
                    Diag.d(TAG, "checkReadPhoneStatePermission already requested");
                }
            } else {
                Diag.d(TAG, "checkReadPhoneStatePermission granted");
            }
        } else {
            Diag.d(TAG, "checkReadPhoneStatePermission not needed");
        }

        Diag.d(TAG, "startEngine");
        BWApplication app = (BWApplication) getApplication();
        EngineStartListener listener = new EngineStartListener(this);
        // checkRestart runs with the application context before the engine starts, in the mode
        // that computeMonitoringMode picks.
        MonitorModeWorker2.checkRestart(app.getApplicationContext());
        app.startEngine(app.computeMonitoringMode(), listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        Diag.d(TAG, "onStart");
        // Each start clears the permission flags, so a new start may ask for phone state again.
        started = true;
        locationDenied = false;
        phoneStateRequested = false;
        flag = false;
    }

    @Override
    public void onStop() {
        Diag.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        started = false;
        Diag.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Diag.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Diag.d(TAG, "onResume");

        Diag.d(TAG, "checkGoogleApi");
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        //get the status code
        int status = googleApi.isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Any status other than success (0) shows Google's resolution dialog with request code 0
        // and stops here. Neither login nor the engine runs until a later resume passes the check.
        if (status != 0) {
            Diag.d(TAG, "checkGoogleApi KO: " + status);
            try {
                // A failing dialog is logged and swallowed instead of crashing the launch screen.
                googleApi.getErrorDialog(this, status, defaultCode, null).show();
            } catch (Exception e) {
                Diag.e(TAG, "getErrorDialog failed", e);
            }
            return;
        } else {
            Diag.d(TAG, "checkGoogleApi OK");
        }

        Diag.d(TAG, "checkRegistration");
        // Stored credentials lead straight to startEngine. Otherwise the login result goes to
        // LoginResultListener, through an AuthCallbackAdapter wrapped around the SessionManager
        // from service id 23.
        if (UserSession.getInstance(this).hasCredentials()) {
            Diag.d(TAG, "checkRegistration OK");
            startEngine();
        } else {  // re-login
            Diag.d(TAG, "checkRegistration loginUser");
            SessionManager sessionManager = (SessionManager) getServices().getService(23);
            LoginResultListener sessionListener = new LoginResultListener(this);
            app.service.UserSession loginClient = sessionManager.client;
            AuthCallbackAdapter callback = new AuthCallbackAdapter(sessionManager, sessionListener);
            String username = loginClient.settings.getUsername();
            String password = loginClient.settings.getPassword();
            // Login runs only if AppUtils.isNullOrEmpty rejects neither value. Otherwise the callback gets an error
            // that names the username but never the password.
            if (!AppUtils.isNullOrEmpty(username) && !AppUtils.isNullOrEmpty(password)) {
                loginClient.login(username, password, callback);
            } else {
                callback.onFailure(new ApiError("username or password missing: " + username));
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Exceptions from starting the activity, such as a missing target, are logged and dropped,
        // so the caller gets no result and no crash.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Diag.e(TAG, "startActivityForResult exception: " + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // This class requests only 1029, from startEngine. Every code here just logs the outcome,
        // and none of them starts the engine.
        switch (requestCode) {
            case 1029:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Read phone state Permission granted");
                } else {
                    Diag.e(TAG, "User failed to grant Read phone state permission");
                }
                break;
            case 1030:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Activity Recognition Permission granted");
                } else {
                    Diag.e(TAG, "User failed to grant Activity Recognition permission");
                }
                break;
            case 1027:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Location Permission Foreground granted");
                } else {
                    // For 1027, locationDenied is set only when the request is denied.
                    locationDenied = true;
                    Diag.e(TAG, "User failed to grant Foreground location permission");
                }
                break;
            case 1028:
                // For 1028, locationDenied is set before the grant check, so it ends up true
                // whether or not background location was granted.
                locationDenied = true;
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Location Permission Background granted");
                } else {
                    Diag.e(TAG, "User failed to grant Background location permission");
                }
                break;
            default:
                Diag.e(TAG, "Got unexpected result request code " + requestCode);
        }
    }
}
