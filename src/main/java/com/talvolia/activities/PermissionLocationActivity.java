/*
 * Location permission screen styled like the launcher. If foreground location is already granted,
 * it returns straight to LauncherActivity. Otherwise the allow button asks for location
 * permissions, with the set and request code chosen by Android version, and the deny button goes
 * back to the launcher. A denial switches the screen into a mode where the same allow button opens
 * the app's system settings page. The deny path and a granted 1021 result clear the application's
 * lifecycleReady flag before returning to the launcher; the already-granted path does not.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.PermissionUtils;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.common.BWApplication;

import org.aaafoundation.fleet.R;

public class PermissionLocationActivity extends Activity {

    public static final int defaultCode = 0;

    public ThemeManager branding;

    public Button allowButton;
    public Button denyButton;
    public TextView subtitleText;
    /**
     * True while the allow button requests permissions; false after showPermissionDenied, when it
     * opens system settings instead.
     */
    public boolean settingsMode;
    public TextView locationText;

    /**
     * Returns to an existing LauncherActivity with no visible transition, clearing the screens
     * above it, and closes this one.
     */
    public final void finishToLauncher() {
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.stay, R.anim.stay);
        finish();
    }

    /**
     * Only the text and the mode change. The click listener reads settingsMode at tap time, so the
     * same button changes behaviour.
     */
    public void showPermissionDenied() {
        settingsMode = false;
        subtitleText.setText(getResources().getString(R.string.location_settings_text));
        allowButton.setText(getResources().getString(R.string.location_go_to_settings));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceFactory services = ServiceFactory.getInstance(getApplicationContext());
        branding = (ThemeManager) services.getService(29);

        // Same background as the launcher screen
        getWindow().setBackgroundDrawable(branding.landingBackgroundDrawable);

        setContentView(R.layout.fragment_location_authorisation);

        Typeface mediumTypeFace = TypefaceCache.loadTypeface(this, "fonts/Lato-Regular.ttf");

        ImageView logo = (ImageView) findViewById(R.id.logo);
        logo.setImageDrawable(branding.landingLogoDrawable);

        allowButton = (Button)findViewById(R.id.location_allow_button);
        branding.styleButton(allowButton);
        allowButton.setTypeface(mediumTypeFace);

        denyButton = (Button)findViewById(R.id.location_deny_button);
        branding.styleButton(denyButton);
        denyButton.setTypeface(mediumTypeFace);

        TextView titleText = (TextView)findViewById(R.id.location_title_text);
        titleText.setTypeface(mediumTypeFace);

        this.subtitleText = (TextView)findViewById(R.id.location_subtitle_text);
        subtitleText.setTypeface(mediumTypeFace);

        locationText = (TextView)findViewById(R.id.location_text);
        locationText.setText(String.format(getResources().getString(R.string.location_text), branding.appName));
        locationText.setTypeface(mediumTypeFace);

        // Only the foreground permission from PermissionUtils is checked; the screen is skipped
        // without background access.
        boolean fgLocationGranted = (ContextCompat.checkSelfPermission(this, PermissionUtils.locationPermission) == PackageManager.PERMISSION_GRANTED);

        // location permission already granted, skip this screen
        if (fgLocationGranted) {
            finishToLauncher();
            return;
        }

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsMode) {
                    int apiLevel = Build.VERSION.SDK_INT;
                    // Below Android 10, fine location alone is requested and its result arrives as
                    // 1021, the final step. On Android 10, background and fine location are
                    // requested together, also as 1021.
                    if (apiLevel < Build.VERSION_CODES.Q) {
                        androidx.core.app.ActivityCompat.requestPermissions(PermissionLocationActivity.this, new String[]{ "android.permission.ACCESS_FINE_LOCATION" }, 1021);
                    } else if (apiLevel == Build.VERSION_CODES.Q) {
                        androidx.core.app.ActivityCompat.requestPermissions(PermissionLocationActivity.this, new String[]{ "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_FINE_LOCATION" }, 1021);
                    } else {
                        // Above Android 10, fine location is requested first as 1020. Background
                        // location is asked for separately, from onRequestPermissionsResult, once
                        // fine location is granted.
                        androidx.core.app.ActivityCompat.requestPermissions(PermissionLocationActivity.this, new String[]{ "android.permission.ACCESS_FINE_LOCATION" }, 1020);
                    }
                } else {
                    // jump to Settings App for this app
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // The settings page opens in a new task, keeps no history and stays out of
                    // recents. This screen then finishes without returning to the launcher.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    finish();
                }
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BWApplication app = (BWApplication) getApplication();
                // Declining still returns to the launcher, with lifecycleReady cleared.
                app.lifecycleReady = false;
                finishToLauncher();
            }
        });
        // Reached only when the permission is missing. The screen starts in request mode, with the
        // yes label on the allow button.
        settingsMode = true;
        // adjust UI string here

        String subtitle = getResources().getString(R.string.location_subtitle_text);
        subtitleText.setText(subtitle);
        allowButton.setText(getResources().getString(R.string.yes));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // 1021 ends the flow. lifecycleReady is cleared whatever the result; then a full grant
            // returns to the launcher and anything else shows the settings prompt.
            case 1021:
            {
                BWApplication app = (BWApplication) getApplication();
                app.lifecycleReady = false;
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    finishToLauncher();
                } else {
                    showPermissionDenied();
                }
            }
            break;
            case 1020:
                // Chains to the 1021 background request only above Android 10, the only versions
                // on which 1020 is requested.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{ "android.permission.ACCESS_BACKGROUND_LOCATION" }, 1021);
                    } else {
                        showPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
