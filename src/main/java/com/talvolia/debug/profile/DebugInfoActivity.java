/*
 * Builds a read-only debug screen of labeled text rows, grouped under sub-headers, for the user
 * session, build strings, app configuration and device details, followed by action rows.
 * initWithServices lays out every row once. It chains each DividerFragment returned by
 * AppLog.createRow into the next AppLog.newLabel call, or commits it directly. Action rows are
 * created through ProfileTextRow.newInstance with ids 1, 3, 4, 5 and 6. onSelected switches on
 * those same ids to open the token dialog, send the LED broadcasts, throw a test crash or clear
 * the stored token.
 */
package com.talvolia.debug.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.util.log.AppLog;
import app.core.AppConfig;
import app.core.IntSelectionListener;
import app.core.ThreadChecks;
import app.core.UserSession;
import app.debug.DebugTokenDialogListener;
import app.debug.ProfileTextRow;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;

import app.util.AppUtils;

import com.mivaren.context.ActivityManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.aaafoundation.fleet.R;

public class DebugInfoActivity extends BaseTtActivity implements IntSelectionListener {

    /**
     * Shared formatter for the start-time row. Locale.US keeps the day and month abbreviations in
     * English whatever the device locale, and HH gives a 24-hour clock.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);

    /**
     * The only row kept in a field; it is built with id 1, which onSelected answers by opening the
     * token entry dialog.
     */
    public ProfileTextRow tokenRow;

    @Override
    public void loadData() {
    }

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        final Context context = getApplicationContext();
        // This service object is used only for the two host rows, which read their base URLs from
        // its api client.
        app.service.UserSession session = (app.service.UserSession) serviceFactory.getService(13);

        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton("Profile", true));
        scrollLayout.removeAllViews();

        // Separate from the service looked up above. This session supplies the name, user name and
        // consumer id, and onSelected uses it for clearToken.
        UserSession userSession = UserSession.getInstance(context);

        // USER section: each label row is started with AppLog.newLabel, which receives the divider
        // returned for the previous row.
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("USER"), null);
        StringBuilder fullName = AppLog.newLabel(scrollLayout, this, new DividerFragment(), null, "FullName: ");
        String firstName;
        // Each name field is read while holding the session's monitor, one field per block, so the
        // two reads are not taken as a single atomic pair.
        synchronized (userSession) {
            firstName = userSession.firstName;
        }
        fullName.append(firstName).append(" ");
        String lastName;
        synchronized (userSession) {
            lastName = userSession.lastName;
        }
        // The full name is the first name, a space and the last name; StringBuilder appends a null
        // field as the text null.
        ProfileTextRow row = ProfileTextRow.newTextInstance(fullName.append(lastName).toString(), 13);
        DividerFragment divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "UserName: ")
                        .append(userSession.getUsername()).toString(),
                13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "ConsumerId: ")
                        .append(userSession.getConsumerId()).toString(),
                13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        // Id 6 is handled in onSelected by clearing the session token.
        row = ProfileTextRow.newInstance(6, "Remove Token", 13, R.drawable.disclosure_2x);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);

        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("GIT"), null);
        commitFragment(scrollLayout.getId(), new DividerFragment(), null);
        // The row shows only the masked form produced by formatToken, not the stored value itself.
        tokenRow = ProfileTextRow.newInstance(1, formatToken(), 13, R.drawable.edit);
        divider = AppLog.createRow(scrollLayout, this, tokenRow, null);
        commitFragment(scrollLayout.getId(), divider, null);
        // The build rows in this block and in the BUILD block are fixed strings, not values read
        // from the package at run time.
        row = ProfileTextRow.newTextInstance("Branch: release/Android-TLFleet-prod-16.0.21021600.278", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("BranchHash: f334ec891", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("User: developer@mail.example", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);

        // APP section: these values are read at run time from the application object, the
        // session's api client, app config, manifest meta-data and the activity manager.
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("APP"), null);
        divider = new DividerFragment();
        row = ProfileTextRow.newTextInstance(AppLog.newLabel(scrollLayout, this, divider, null, "RunningSince: ")
                .append(dateFormat.format(new Date(getBwApplication().startTime))).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "Host US: ")
                .append(session.apiClient.baseUrl).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "Host Personal: ")
                .append(session.apiClient.activeBaseUrl).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "BackendTarget: ")
                .append(AppConfig.getEnvironment(context)).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "ThemeEnable: ")
                .append(AppConfig.isThemeEnabled(context)).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "VinliEnable: ")
                .append(AppUtils.getMetaBoolean(context, "vinli.enable", false)).toString(),
                13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        StringBuilder scoreLabel = AppLog.newLabel(scrollLayout, this, divider, null, "ScoreType: ");
        // A missing or empty meta-data value falls back to a fixed default type name.
        String scoreType = AppUtils.getMetaString(context, "score.type");
        if (scoreType == null || scoreType.length() == 0) {
            scoreType = "mivaren";
        }
        row = ProfileTextRow.newTextInstance(scoreLabel.append(scoreType).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "TeamsEnable: ")
                .append(AppUtils.getMetaBoolean(context, "teams.enable", true)).toString(),
                13);
        divider = AppLog.createRow(scrollLayout, this, row, null);

        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "DebugEnable: ")
                .append(AppConfig.isDebugEnabled(context)).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "Monitoring: ")
                .append(ThreadChecks.isMonitoringEnabled(context)).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "Active monitoring: ")
                .append(ActivityManager.ActiveManualDrives().size()).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);

        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("BUILD"), null);
        DividerFragment divider2 = new DividerFragment();
        row = ProfileTextRow.newTextInstance(AppLog.newLabel(scrollLayout, this, divider2, null, "AppName: ")
                .append(getResources().getString(com.wang.avi.R.string.app_name)).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("AppId: org.aaafoundation.fleet", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("AppVersion: 16.0.21021600.278.278", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("SdkVersion: 16.0.21021600", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("Flavor: longroadProd", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newTextInstance("BuildType: release", 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);

        // The UUID below is derived only from this id, so it stays the same for as long as the id
        // does. UTF-8 is always supported, so the catch can leave uuid empty only in theory.
        String androidID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String uuid = "";
        try {
            // nameUUIDFromBytes hashes the bytes with MD5 into a version 3 UUID, and the text is
            // then upper-cased.
            uuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString().toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.toString();
        }

        // DEVICE section: the derived UUID followed by Build constants for maker, model and OS
        // level.
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("DEVICE"), null);
        DividerFragment divider3 = new DividerFragment();
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider3, null, "UUID: ")
                .append(uuid).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "Manufacturer: ")
                .append(Build.MANUFACTURER).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "Model: ")
                .append(Build.MODEL).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "AndroidRelease: ")
                .append(Build.VERSION.RELEASE).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        row = ProfileTextRow.newTextInstance(
                AppLog.newLabel(scrollLayout, this, divider, null, "AndroidSDK: ")
                .append(Build.VERSION.SDK_INT).toString(), 13);
        divider = AppLog.createRow(scrollLayout, this, row, null);

        commitFragment(scrollLayout.getId(), divider, null);

        // Rows sending the LED on/off local broadcasts
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("MOBELISK"), null);
        // Ids 3 and 4 make onSelected send the LED on and LED off local broadcasts.
        row = ProfileTextRow.newInstance(3, "LED ON!", 13, R.drawable.disclosure_2x);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);
        row = ProfileTextRow.newInstance(4, "LED OFF!", 13, R.drawable.disclosure_2x);
        // Committed directly rather than through createRow, so no divider follows this row.
        commitFragment(scrollLayout.getId(), row, null);

        // Selecting this row throws a RuntimeException
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance("CRASH"), null);
        // Id 5 makes onSelected throw.
        row = ProfileTextRow.newInstance(5, "SIMULATE A CRASH", 13, R.drawable.disclosure_2x);
        divider = AppLog.createRow(scrollLayout, this, row, null);
        commitFragment(scrollLayout.getId(), divider, null);

        // Empty trailing sub-header
        commitFragment(scrollLayout.getId(), SubHeaderFragment.newTextInstance(""), null);
    }

    @Override
    public void refreshViews() {
        // Leaves the screen through the back action, then plays the slide transition with the
        // left-in and right-out animations.
        this.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Masks the stored token. A null token or one shorter than 16 characters shows a placeholder;
     * a longer one shows only its first and last 8 characters around an ellipsis. The 16-character
     * minimum keeps the two slices from overlapping: a 20-character token shows characters 0 to 7
     * and 12 to 19 and hides the middle 4.
     */
    public final String formatToken() {
        String githubToken = AppConfig.getGitHubToken(this);
        String output = "Token: (empty/invalid)";
        if (githubToken != null && githubToken.length() >= 16) {
            output = AppLog.newBuilder("Token: ").append(githubToken.substring(0, 8)).append(" ... ").append(githubToken.substring(githubToken.length() - 8)).toString();
        }
        return output;
    }

    @Override
    public void onSelected(int id) {
        Context context = this;
        switch (id) {
            case 1: {
                View view = getLayoutInflater().inflate(R.layout.dialog_fragment_enter_github_token, null);
                final EditText input = (EditText) view.findViewById(R.id.edit_text_github_token);
                AlertDialog dialog = AppUtils.createConfirmDialog(context, view, getResources().getString(R.string.Github), null, null);
                // The listener gets the dialog and its EditText, and it is attached before show so
                // it is in place when the dialog first appears.
                DebugTokenDialogListener dialogListener = new DebugTokenDialogListener(this, dialog, input);
                dialog.setOnShowListener(dialogListener);
                dialog.show();
            } break;
            case 3: {
                // LocalBroadcastManager delivers only to receivers registered with it inside this
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.talvolia.broadcast.MOBELISK_LED_ON"));
            } break;
            case 4: {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.talvolia.broadcast.MOBELISK_LED_OFF"));
            } break;
            case 5: {
                // Needs no break, because the throw leaves the method.
                throw new RuntimeException("This is a crash");
            }
            case 6: {
                // Clears the token on the core session. The screen is not rebuilt, so rows already
                // shown keep their old text.
                UserSession.getInstance(this).clearToken();
                break;
            }
        }
    }
}
