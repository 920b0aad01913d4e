/*
 * Walks the Settings area as a user would. Most tests open Settings, tap rows by their visible
 * text, answer the dialogs that appear, then check both the screen text and the account data held
 * by backend() or the app's services. tap() and answer() settle after each action so the app can
 * respond before the next step, and login() turns an asynchronous sign-in into an entry in
 * results. Screen text is joined with newlines, so a check such as contains("Legal\n") matches a
 * whole row rather than part of one.
 */
package org.aaafoundation.fleet;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppConfig;
import app.core.UserSession;
import app.datamodel.parcel.HumanIdentityParcel;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.OrgDetailsFragment;

import com.mivaren.context.Engine;
import com.mivaren.context.IdentityHuman;
import com.talvolia.activities.AddAddressActivity;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.activities.FeedbackActivity;
import com.talvolia.activities.IdentityExtraFieldsActivity;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.activities.FleetsActivity;
import com.talvolia.activities.LegalActivity;
import com.talvolia.activities.ProfileActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.UserAccountActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrganization;

import host.backend.BackendStandIn;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 45-52: settings hub, account, profile, extra fields, person view, fleets, feedback, legal. */
public class SettingsJobsTest extends HostTestBase {

    /** Taps the row that shows this text, as the user does, and lets the app answer. */
    protected void tap(String text) {
        click(text);
        screens.settle(300);
    }

    /** Types into the dialog that shows and presses its OK button. */
    protected void answer(String text) {
        // Acts only on the most recent dialog; a null text presses OK without typing, which the
        // tests use to dismiss error and confirmation dialogs.
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(text);
        }
        // button1 is the platform id of a dialog's positive button.
        d.findViewById(android.R.id.button1).performClick();
        screens.settle(500);
    }

    /** Job 45: the rows the session allows, a row opens its screen, LIFECYLCE state 0 rebuilds the list. */
    @Test
    public void settingsHubShowsRowsOpensThemAndRebuildsOnEngineStart() {
        settings();
        String text = screens.text();
        // Each row name must appear as a full line, and Debug info must be absent for a normal
        // session.
        for (String row : new String[]{"ann@example.com", "Extra info", "Log out", "Profile", "Fleets", "Feedback", "Legal"}) {
            assertTrue(row, text.contains(row + "\n"));
        }
        assertFalse(text.contains("Debug info"));

        ((BWApplication) app).pendingStart = true;
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // sendBroadcastSync runs the receivers before it returns, so the settle only has to let
        // the redrawn views lay out.
        lbm.sendBroadcastSync(new Intent(Engine.ACTION_LIFECYCLE).putExtra("state", 60));
        screens.settle(200);
        assertFalse(screens.text().contains("Debug info"));
        lbm.sendBroadcastSync(new Intent(Engine.ACTION_LIFECYCLE).putExtra("state", 0));
        screens.settle(200);
        text = screens.text();
        assertTrue(text.contains("Debug info"));
        // The first and last index of "Legal\n" match only when a single copy of the row is
        // present.
        assertEquals("rebuilt, not stacked", text.indexOf("Legal\n"), text.lastIndexOf("Legal\n"));

        tap("Fleets");
        until(FleetsActivity.class);
    }

    /** Job 46: a new username and then a new password saved on the account screen become the account's. */
    @Test
    public void accountEditKeepsNewUsernameAndPassword() {
        settings();
        tap("ann@example.com");
        UserAccountActivity account = until(UserAccountActivity.class);
        ((EditText) account.findViewById(R.id.id_edit_text_username)).setText("ann@");
        android.widget.ImageView bullet = account.findViewById(R.id.id_image_view_bullet_username);
        // An incomplete username turns its bullet red and OK is refused with a dialog; the backend
        // email stays null, proving nothing was sent.
        assertEquals(R.drawable.bullet_red, shadowOf(bullet.getDrawable()).getCreatedFromResId());
        account.findViewById(R.id.id_button_ok).performClick();
        assertEquals("Please correct the highlighted fields.", dialogText());
        answer(null);
        assertEquals(null, backend().account("ann@example.com").email);

        ((EditText) account.findViewById(R.id.id_edit_text_username)).setText("ann.b@example.com");
        account.findViewById(R.id.id_button_ok).performClick();
        until(SettingsActivity.class);
        assertTrue(screens.text().contains("ann.b@example.com\n"));
        // The session's cached account list holds only the new name, not the old and new side by
        // side.
        assertEquals("[ann.b@example.com]", UserSession.getInstance(app).getCachedAccounts().toString());

        tap("ann.b@example.com");
        account = until(UserAccountActivity.class);
        assertEquals("ann.b@example.com", ((EditText) account.findViewById(R.id.id_edit_text_username)).getText().toString());
        ((EditText) account.findViewById(R.id.id_edit_text_password)).setText("newpass-77");
        ((EditText) account.findViewById(R.id.id_edit_text_password_confirm)).setText("newpass-77");
        account.findViewById(R.id.id_button_ok).performClick();
        until(SettingsActivity.class);
        // After both saves, the backend account under the new name has that name as its email.
        assertEquals("ann.b@example.com", backend().account("ann.b@example.com").email);

        // a session with no language sends the phone's and keeps it
        UserSession.getInstance(app).setLanguage(null);
        // Clearing the backend copy as well makes the checks below prove the locale was sent, not
        // left over.
        backend().account("ann.b@example.com").language = null;
        ((BWApplication) app).refreshMonitoring();
        runUntil(() -> UserSession.getInstance(app).language != null);
        assertEquals(AppConfig.getLocale(app), backend().account("ann.b@example.com").language);
        assertEquals(AppConfig.getLocale(app), UserSession.getInstance(app).language);

        // Signing in with both passwords shows the change reached the backend: the new one
        // succeeds and the old one fails with 400.
        login("ann.b@example.com", "newpass-77", "new");
        login("ann.b@example.com", "secret-pw1", "old");
        assertEquals("[new:ok, old:400]", results.toString());
    }

    /** Job 46: a device account, whose username is no email, saves a new password and gets no email. */
    @Test
    public void deviceAccountKeepsNewPassword() {
        String device = Engine.DeviceId(app);
        signUp(device, "secret-pw1");
        // Pre-filling field 1 on the backend, the key the extra-fields test checks once that
        // screen is completed, lets launch reach the tabs.
        backend().account(device).fields.put(1, "1234");
        grant();
        screens.launch();
        untilTabs().findViewById(R.id.layout_settings).performClick();
        until(SettingsActivity.class);
        // The Settings row for a device account is labelled with the device id itself.
        tap(device);
        UserAccountActivity account = until(UserAccountActivity.class);
        ((EditText) account.findViewById(R.id.id_edit_text_password)).setText("newpass-77");
        ((EditText) account.findViewById(R.id.id_edit_text_password_confirm)).setText("newpass-77");
        account.findViewById(R.id.id_button_ok).performClick();
        until(SettingsActivity.class);
        assertEquals("newpass-77", backend().account(device).password);
        // Only the password changes; no email is set for a username that is not an address.
        assertEquals(null, backend().account(device).email);
    }

    /** Signs in through the app's session service and records the answer under this key. */
    private void login(String name, String password, String key) {
        ((app.service.UserSession) ServiceFactory.getInstance(app).getService(13)).login(name, password,
                new ApiCallback<Authentication>() {
                    @Override
                    public void onSuccess(Authentication data) {
                        results.add(key + ":ok");
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Failures record the API error code, giving entries such as "old:400".
                        results.add(key + ":" + error.code);
                    }
                });
        // The wait ends once one entry is added, so each login finishes before the next begins and
        // results keep call order.
        int before = results.size();
        runUntil(() -> results.size() > before);
    }

    /** Job 52: Privacy opens its page in a dialog; the tenth tap on Version unlocks debug and opens Settings. */
    @Test
    public void legalShowsPagesAndTenVersionTapsUnlockDebug() {
        settings();
        tap("Legal");
        LegalActivity legal = until(LegalActivity.class);
        tap("Privacy Policy");
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        android.webkit.WebView web = findWeb(page.getWindow().getDecorView());
        // The privacy page is loaded into a WebView inside the dialog, found by walking its views
        // with findWeb.
        assertEquals("https://backend-dev.example/privacy", shadowOf(web).getLastLoadedUrl());
        page.dismiss();
        for (int i = 0; i < 9; i++) {
            tap("Version");
        }
        // assertSame after nine taps proves nothing has fired early; the tenth tap is the one that
        // moves to Settings.
        assertSame(legal, screens.top());
        tap("Version");
        until(SettingsActivity.class);
        assertTrue(screens.text().contains("Debug info"));
    }

    /** Job 47: names, job title and an org field are saved to the engine and shown again on the next visit. */
    @Test
    public void profileEditsAreSavedAndShownAgain() {
        settings();
        tap("Profile");
        until(ProfileActivity.class);
        screens.settle(500);
        // Each row opens a text dialog filled through answer(); the values must survive leaving
        // with back and reopening Profile.
        tap("First name");
        answer("Annie");
        tap("Job title");
        answer("Lead driver");
        tap("Employee number");
        answer("5678");
        screens.top().onBackPressed();
        until(SettingsActivity.class);
        tap("Profile");
        until(ProfileActivity.class);
        screens.settle(500);
        String text = screens.text();
        // The organization name is expected too, though this test does not enter it.
        for (String value : new String[]{"Annie", "Lead driver", "5678", "North Fleet"}) {
            assertTrue(value, text.contains(value + "\n"));
        }
    }

    /** Job 47: a phone and an address added on their own screens are saved and come back to the profile list. */
    @Test
    public void profileAddsPhoneAndAddress() {
        settings();
        tap("Profile");
        until(ProfileActivity.class);
        screens.settle(500);
        tap("Add");
        until(AddPhoneActivity.class);
        tap("Phone number");
        answer("+1 555 0199");
        tap("Add phone");
        until(ProfileActivity.class);
        // Index 1 picks the second Add on screen, the one for addresses, since the first opened
        // the phone screen.
        click("Add", 1);
        screens.settle(300);
        until(AddAddressActivity.class);
        tap("Label");
        answer("Depot");
        tap("Address line 1");
        answer("1 Harbor Way");
        tap("Add address");
        until(ProfileActivity.class);
        screens.settle(300);
        String text = screens.text();
        assertTrue(text.contains("+1 555 0199\n"));
        // The address shows its label and first line on consecutive lines.
        assertTrue(text.contains("Depot\n1 Harbor Way"));
    }

    /** Job 48: a new account lands on its extra fields after login; a bad value is refused, a good one is sent. */
    @Test
    public void newAccountFillsRequiredExtraFieldFromLaunch() {
        signUp("bo@example.com", "secret-pw1");
        grant();
        screens.launch();
        // A fresh account without the required field is sent to IdentityExtraFieldsActivity at
        // launch, before the tabs.
        IdentityExtraFieldsActivity fields = until(IdentityExtraFieldsActivity.class);
        assertTrue(screens.text().contains("Employee number"));
        EditText number = find(fields.getWindow().getDecorView(), EditText.class);
        // A two-digit value is refused with a dialog, while a four-digit one is sent and lets the
        // app reach the tabs.
        number.setText("12");
        fields.findViewById(R.id.button_next).performClick();
        assertEquals("Please fill in all required fields.", dialogText());
        answer(null);
        number.setText("1234");
        fields.findViewById(R.id.button_next).performClick();
        untilTabs();
        assertEquals("1234", backend().account("bo@example.com").fields.get(1));
    }

    /** Job 49: a person handed on by a job: names from the engine, phone as a tel link, address opens Maps. */
    @Test
    public void personViewShowsNamesPhoneAndOpensAddressInMaps() throws Exception {
        tabs();
        // The person is built from a JSON object in the engine's format and passed in a parcel,
        // with the org id and title as extras.
        JSONObject dispatcher = new JSONObject("{id: 501, __typename: IdentityHuman, privateKeys: [pk-501],"
                + " phones: [{phone: '+1 555 0100', phoneType: 'work'}],"
                + " addresses: [{address: {id: 9, line1: '1 Harbor Way', city: Chicago, countryId: US, lat: 41.88, lng: -87.63}}]}");
        Intent intent = new Intent(app, IdentityHumanActivity.class)
                .putExtra("KeyHumanIdentity", new HumanIdentityParcel(new BWHumanIdentity(new IdentityHuman(dispatcher))))
                .putExtra("KeyOrgId", 1).putExtra("KeyTitle", "Dispatcher");
        screens.start(intent);
        screens.settle(500);
        String text = screens.text();
        // The two names are expected on screen although the JSON carries none; the title comes
        // from the KeyTitle extra.
        for (String value : new String[]{"Dana", "Reyes", "Dispatcher", "1 Harbor Way Chicago US"}) {
            assertTrue(value, text.contains(value + "\n"));
        }
        TextView phone = find(screens.top().getWindow().getDecorView(), "+1 555 0100");
        // The shown phone is linked as a tel: URL with spaces removed, so +1 555 0100 becomes
        // tel:+15550100.
        assertEquals("tel:+15550100", phone.getUrls()[0].getURL());
        click("1 Harbor Way Chicago US");
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The geo URI takes the JSON's lat and lng, then the address joined by spaces as the
        // query, each space encoded as %20.
        assertEquals("geo:41.88,-87.63?q=1%20Harbor%20Way%20Chicago%20US", maps.getDataString());
    }

    /** Job 50: a wrong key is refused, a key joins its fleet, leaving one fleet keeps the other. */
    @Test
    public void fleetsJoinByKeyAndLeave() {
        settings();
        tap("Fleets");
        FleetsActivity fleets = until(FleetsActivity.class);
        screens.settle(500);
        assertTrue(screens.text().contains("North Fleet\n"));
        ((EditText) fleets.findViewById(R.id.edit_text_token)).setText("NOPE-1");
        fleets.findViewById(R.id.join_group_button).performClick();
        screens.settle(500);
        // A wrong key gets an error dialog whose text starts with "15-".
        assertTrue(dialogText().startsWith("15-"));
        answer(null);
        ((EditText) fleets.findViewById(R.id.edit_text_token)).setText(" harbor-21 ");
        fleets.findViewById(R.id.join_group_button).performClick();
        screens.settle(1000);
        String text = screens.text();
        assertTrue(text.contains("North Fleet\n") && text.contains("Harbor Dispatch\n"));
        OrgDetailsFragment north = null;
        // The fragment to leave is picked by its organization's name among the fleets screen's
        // fragments.
        for (Fragment f : fleets.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrgDetailsFragment && "North Fleet".equals(((OrgDetailsFragment) f).organization.getName())) {
                north = (OrgDetailsFragment) f;
            }
        }
        north.getView().findViewById(R.id.leave_button).performClick();
        // The first answer confirms leaving; after the notice is dismissed the app returns to
        // Settings.
        answer(null);
        screens.settle(1000);
        assertEquals("You have left the fleet.", dialogText());
        answer(null);
        until(SettingsActivity.class);
        ArrayList<String> names = new ArrayList<>();
        // The organization service must now list only the fleet that was joined.
        for (BWOrganization o : ((OrganizationService) ServiceFactory.getInstance(app).getService(2)).getOrganizations()) {
            names.add(o.getName());
        }
        assertEquals(Collections.singletonList("Harbor Dispatch"), names);
    }

    /** Job 51: feedback mails the theme's support address; rating falls back to the store page without a store app. */
    @Test
    public void feedbackMailsSupportAndRatesThroughStorePage() {
        settings();
        tap("Feedback");
        until(FeedbackActivity.class);
        assertTrue(screens.text().contains("Share Fleet Driver\n"));
        click("Send feedback");
        // The app starts a wrapper intent, and the send intent it carries in EXTRA_INTENT
        // addresses the support email.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@backend.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        String page = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // A browser is registered for the store page URL, and checkActivities makes intents
        // nothing can handle fail, so with no store app the rating link can only open the web
        // page.
        shadowOf(app).checkActivities(true);
        click("Rate Fleet Driver");
        assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Depth-first search for the first WebView under a view, returning null when none is found;
     * leaf views end the loop because the ViewGroup check fails.
     */
    private static android.webkit.WebView findWeb(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = findWeb(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
