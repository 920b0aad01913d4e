/*
 * Robolectric tests that drive the sign-in screens through their real views. Each test clicks and
 * types into views, advances the screens, then checks what the backend object recorded and what a
 * freshly loaded UserSession holds. The helpers below find visible fragments and clickable spans,
 * and deny runtime-permission requests by dispatching the result the way the system does. Several
 * tests end once IdentityExtraFieldsActivity appears, which they take as the sign of a finished
 * sign-in.
 */
package org.aaafoundation.fleet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.UserSession;
import app.debug.ProfileTextRow;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.LoginFragment;
import app.ui.WelcomeFragment;

import com.mivaren.context.Engine;
import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.activities.IdentityExtraFieldsActivity;
import com.talvolia.activities.LaunchErrorActivity;
import com.talvolia.activities.ReLoginActivity;
import com.talvolia.activities.SignUpOrLoginActivity;

import host.backend.BackendStandIn;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-15: welcome, login, forgot password, sign-up, guest, device account, re-login, terms, deep link. */
public class AuthJobsTest extends HostTestBase {

    /**
     * Launches the app and returns the SignUpOrLoginActivity that until yields, the first screen
     * each welcome-based test expects.
     */
    private SignUpOrLoginActivity welcome() {
        screens.launch();
        return until(SignUpOrLoginActivity.class);
    }

    private static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        return shown(a.getSupportFragmentManager(), type);
    }

    /**
     * Returns the first fragment of the given class that isVisible, or null; fragments that are
     * hidden, not added or without an attached view are skipped.
     */
    private static <T extends Fragment> T shown(FragmentManager m, Class<T> type) {
        for (Fragment f : m.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Sets the text directly, without key events, so text watchers fire but no keyboard input is
     * simulated.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by screens.step, so the assertions after a click see the screen after
     * that step.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        screens.step();
    }

    /**
     * Returns the clickable span whose covered text equals the phrase exactly, or null; the cast
     * assumes the TextView holds Spanned text.
     */
    private static ClickableSpan span(TextView text, String phrase) {
        Spanned s = (Spanned) text.getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(phrase)) {
                return c;
            }
        }
        return null;
    }

    /** Job 7 and 14: the welcome buttons, the agreement dialog with its Terms/Privacy pages, back. */
    @Test
    public void welcomeChoosesAuthAndShowsAgreement() {
        SignUpOrLoginActivity a = welcome();
        // All four auth choices must be on screen before any of them is used.
        for (int id : new int[]{R.id.already_have_an_account, R.id.get_Started_now_button, R.id.guest_button, R.id.device_account_button}) {
            assertTrue(a.findViewById(id).isShown());
        }
        // The guest choice first opens the agreement dialog, which the rest of this block
        // inspects.
        click(a, R.id.guest_button);
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // The dialog's TextView is found by its text, searching the views under the window's decor
        // view.
        TextView text = (TextView) views(agreement.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> ((TextView) t).getText().toString().contains("Terms of Use")).findFirst().get();
        // Tapping a span opens a dialog with a web view; its last loaded URL is checked, and the
        // dialog is dismissed before the second link is opened.
        span(text, "Terms of Use").onClick(text);
        screens.step();
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        assertEquals("https://backend-dev.example/terms", shadowOf(web).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        span(text, "Privacy Policy").onClick(text);
        screens.step();
        web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        assertEquals("https://backend-dev.example/privacy", shadowOf(web).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        // The negative button closes the agreement without accepting it, which leaves the welcome
        // screen for the login check below.
        agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screens.step();

        click(a, R.id.already_have_an_account);
        assertNotNull(shown(a, LoginFragment.class));
        // Back from the login fragment must return to the welcome fragment with its buttons shown,
        // not finish the activity.
        a.onBackPressed();
        screens.step();
        assertNotNull(shown(a, WelcomeFragment.class));
        assertTrue(a.findViewById(R.id.already_have_an_account).isShown());
    }

    /** Job 8: a wrong password shows the server's error; the right one keeps the session and goes on. */
    @Test
    public void loginWithEmailAndPassword() {
        backend().addAccount("ann@example.com", null, "secret-pw1");
        SignUpOrLoginActivity a = welcome();
        click(a, R.id.already_have_an_account);
        type(a, R.id.username_edit_text, "ann@example.com");
        type(a, R.id.password_edit_text, "wrong-pw1");
        click(a, R.id.sign_in_button);
        screens.settle(500);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The backend's error text must appear in the alert word for word.
        assertEquals("Invalid username or password", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();

        type(a, R.id.password_edit_text, "secret-pw1");
        click(a, R.id.sign_in_button);
        // A freshly loaded UserSession proves the session was written to storage, not only held in
        // memory.
        until(IdentityExtraFieldsActivity.class);
        UserSession stored = new UserSession(app);
        stored.load();
        assertEquals("ann@example.com", stored.username);
        assertEquals("secret-pw1", stored.password);
        assertEquals(backend().account("ann@example.com").consumerId, stored.consumerId);
        // The stored token must be one that the backend issued for this account.
        assertTrue(backend().account("ann@example.com").tokens.contains(stored.token));
        assertEquals("[ann@example.com]", stored.cachedAccounts.toString());
        // Service 29 of the factory is cast to ThemeManager, whose support email must be set once
        // the login completes.
        assertEquals("support@backend.example", ((ThemeManager) ServiceFactory.getInstance(app).getService(29)).supportEmail);
    }

    /** Job 9: the reset request reaches the server for a known account; an unknown one is told. */
    @Test
    public void forgotPasswordSendsReset() {
        backend().addAccount("ann@example.com", null, "secret-pw1");
        SignUpOrLoginActivity a = welcome();
        click(a, R.id.already_have_an_account);
        // Each pass opens the dialog anew: the known address gets the sent message and the unknown
        // one the failure message.
        for (String email : new String[]{"ann@example.com", "bob@example.com"}) {
            click(a, R.id.forgot_password);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.email_address)).setText(email);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screens.settle(500);
            AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals((email.startsWith("ann") ? "A password reset link was sent to " : "Could not send a password reset request to ") + email,
                    ((TextView) told.findViewById(android.R.id.message)).getText().toString());
            told.dismiss();
        }
        // Only the known address reached the backend as a reset request.
        assertEquals("[ann@example.com]", backend().passwordResets.toString());
    }

    /** Job 10: the form registers the account, keeps the session and goes on; a taken email is told. */
    @Test
    public void signUpFormRegisters() {
        backend().addAccount("taken@example.com", null, "secret-pw1");
        SignUpOrLoginActivity a = welcome();
        click(a, R.id.get_Started_now_button);
        type(a, R.id.edit_text_signup_firstname, "Ann");
        type(a, R.id.edit_text_signup_lastname, "Driver");
        type(a, R.id.email_edit_text, "taken@example.com");
        type(a, R.id.password_edit_text, "secret-pw1");
        type(a, R.id.confirm_password_edit_text, "secret-pw1");
        click(a, R.id.signup_button);
        screens.settle(500);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The taken address makes the first submit fail, and the backend's 409 text is shown as it
        // comes.
        assertEquals("Error: code: 409 | message: An account with this username already exists",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();

        // Only the email changes; the other fields keep their typed values for the second submit.
        type(a, R.id.email_edit_text, "ann@example.com");
        click(a, R.id.signup_button);
        until(IdentityExtraFieldsActivity.class);
        BackendStandIn.Account account = backend().account("ann@example.com");
        // Both names and the password must reach the backend as typed.
        assertEquals("Ann Driver secret-pw1", account.firstName + " " + account.lastName + " " + account.password);
        UserSession stored = new UserSession(app);
        stored.load();
        assertEquals("ann@example.com secret-pw1 Ann", stored.username + " " + stored.password + " " + stored.firstName);
        assertEquals(account.consumerId, stored.consumerId);
        assertTrue(account.tokens.contains(stored.token));
    }

    /** Job 11: a guest account is registered, then its email, and so its username, is set to the consumer id's and it goes on. */
    @Test
    public void guestSignUp() {
        SignUpOrLoginActivity a = welcome();
        click(a, R.id.guest_button);
        // Accepting the agreement with its positive button starts the guest registration.
        button(DialogInterface.BUTTON_POSITIVE);
        until(IdentityExtraFieldsActivity.class);
        UserSession stored = new UserSession(app);
        stored.load();
        BackendStandIn.Account account = backend().account(stored.username);
        // The username holds a 36-character hex-and-dash part; the email is then built from the
        // consumer id, and the stored username follows that email.
        assertTrue(account.username.matches("anonymous\\+[-0-9a-f]{36}@anon\\.example"));
        assertEquals("anonymous+" + account.consumerId + "@anon.example", account.email);
        assertEquals(account.email, stored.username);
        assertEquals("User " + account.consumerId, account.firstName + " " + account.lastName);
        // A guest sign-in is not added to the cached accounts list.
        assertTrue(stored.cachedAccounts.isEmpty());
    }

    /** Job 12: a new device is registered under its id after the sign-in answers 400, and goes on. */
    @Test
    public void deviceAccountSignIn() {
        signInWithDevice();
        String deviceId = Engine.DeviceId(app);
        UserSession stored = new UserSession(app);
        stored.load();
        // The engine's device id serves as the stored username and as the account's external id.
        assertEquals(deviceId, stored.username);
        assertEquals(backend().account(deviceId).consumerId, stored.consumerId);
        assertEquals(deviceId, backend().account(deviceId).externalId);
    }

    /** Job 12: a device registered before signs in with the password derived from key, id and year. */
    @Test
    public void knownDeviceSignsInWithDerivedPassword() {
        backend().addAccount(null, Engine.DeviceId(app), "set-by-an-earlier-install");
        signInWithDevice();
        // Exactly one token on the existing account shows a single sign-in to it, not a new
        // registration.
        assertEquals(1, backend().account(Engine.DeviceId(app)).tokens.size());
    }

    private void signInWithDevice() {
        SignUpOrLoginActivity a = welcome();
        click(a, R.id.device_account_button);
        button(DialogInterface.BUTTON_POSITIVE);
        until(IdentityExtraFieldsActivity.class);
    }

    /** Job 13: a tab signs in again; a changed password leads to the re-login screen, which back can't leave. */
    @Test
    public void reLoginAfterPasswordChange() {
        Activity tab = tabs();
        // The password changes on the backend after the tabs are up, so the next sign-in with the
        // stored password fails.
        backend().account("ann@example.com").password = "new-secret1";
        click(tab, R.id.layout_trips);
        ReLoginActivity a = until(ReLoginActivity.class);
        a.onBackPressed();
        // Back must neither finish nor leave the re-login screen, so settle still returns this
        // activity.
        assertTrue(screens.settle(200) == a && !a.isFinishing());
        assertTrue(a.findViewById(R.id.sign_up).getVisibility() != View.VISIBLE);

        // The saved-account row is a ProfileTextRow inside the login fragment; a down/up touch
        // pair taps it and must fill in the username.
        View row = shown(shown(a, LoginFragment.class).getChildFragmentManager(), ProfileTextRow.class).getView();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("ann@example.com", ((EditText) a.findViewById(R.id.username_edit_text)).getText().toString());
        // another account signing in here is "already logged in": the app logs out, then signs it in
        backend().addAccount("bob@example.com", null, "bob-secret1");
        type(a, R.id.username_edit_text, "bob@example.com");
        type(a, R.id.password_edit_text, "bob-secret1");
        click(a, R.id.sign_in_button);
        until(IdentityExtraFieldsActivity.class);
        // The session singleton now belongs to the second account.
        assertEquals(backend().account("bob@example.com").consumerId, UserSession.getInstance(app).getConsumerId());
    }

    /** Job 13: an expired token is renewed by one silent sign-in and the call retried. */
    @Test
    public void expiredTokenRenewedSilently() {
        // expiredUser clears the account's tokens, so the stored token is rejected at launch.
        BackendStandIn.Account account = expiredUser();
        screens.launch();
        untilTabs();
        // The session now holds a token the backend issued, with no screen asking for the
        // password.
        assertTrue(account.tokens.contains(UserSession.getInstance(app).token));
    }

    /** Job 13: when the password changed elsewhere too, the stored password is dropped and a retry asks to sign in. */
    @Test
    public void expiredTokenWithChangedPasswordAsksToSignIn() {
        // With both the token and the password rejected, launch ends on the error screen, whose
        // button leads back to the welcome screen.
        expiredUser().password = "changed-elsewhere";
        screens.launch();
        click(until(LaunchErrorActivity.class), R.id.lauch_button);
        until(SignUpOrLoginActivity.class);
        // The stored password is cleared once the silent sign-in fails.
        assertEquals(null, UserSession.getInstance(app).getPassword());
    }

    /** A signed-up user with the required field filled, whose token the server no longer knows. */
    private BackendStandIn.Account expiredUser() {
        returningUser();
        BackendStandIn.Account account = backend().account("ann@example.com");
        account.tokens.clear();
        return account;
    }

    /**
     * Job 15: a caller app signs an identity in (registered on first use; the permissions the user
     * denies are reported), another in its place, then out, and gets each result.
     */
    @Test
    public void deepLinkLoginAndLogout() {
        // The first login registers the identity; the permissions deny refuses make the result
        // false, yet the identity is signed in.
        assertEquals("false Missing Permissions: Foreground Location Permission, Activity Recognition Permission",
                deepLink("login?identity=partner-42&callback=caller&message=Linking"));
        assertEquals("partner-42", UserSession.getInstance(app).getUsername());
        assertEquals("partner-42", backend().account("partner-42").externalId);
        // With the permissions granted, the next login reports success.
        grant();
        // another identity: the one signed in is logged out first
        assertEquals("true Login success", deepLink("login?identity=partner-43"));
        assertEquals("partner-43", UserSession.getInstance(app).getUsername());
        assertEquals("true Logout success", deepLink("logout"));
        assertEquals(null, UserSession.getInstance(app).getUsername());
        // A login without an identity is rejected as an invalid Uri.
        assertEquals("false The Uri is not valid", deepLink("login"));
    }

    /** Starts the deep link as a caller app does, denies what it asks the user, and returns its result. */
    private String deepLink(String path) {
        // The view intent is aimed at DeepLinkActivity explicitly, with the path and query
        // appended to the app's deep-link base.
        Activity a = screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://app.deep.link/" + path)).setClass(app, DeepLinkActivity.class));
        ShadowActivity.PermissionsRequest asked = null;
        // Steps until the activity finishes or 20 seconds of wall time pass. Each new request
        // object is denied once; a request compared by reference to the last one is not denied
        // again.
        for (long end = System.currentTimeMillis() + 20000; !a.isFinishing() && System.currentTimeMillis() < end; ) {
            screens.step();
            if (shadowOf(a).getLastRequestedPermission() != asked) {
                asked = shadowOf(a).getLastRequestedPermission();
                deny(a, asked);
            }
        }
        Intent result = shadowOf(a).getResultIntent();
        // The result code must be OK for failures too; the outcome travels in the extras, joined
        // as for example true Login success.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return result.getBooleanExtra("success", false) + " " + result.getStringExtra("message");
    }

    /** The user denies the request: the system hands the result back as it does on the device. */
    private static void deny(Activity a, ShadowActivity.PermissionsRequest asked) {
        // One DENIED per requested permission, in the same order, so two requested permissions
        // give two DENIED entries.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied);
        try {
            // The hidden dispatchActivityResult delivers results as the framework does, and the
            // requestPermissions prefix in the who string routes this one to the permission-result
            // callback.
            Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
            dispatch.setAccessible(true);
            dispatch.invoke(a, "@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data, "denied");
        } catch (ReflectiveOperationException e) {
            // If the method cannot be found or called on this runtime, the test fails instead of
            // skipping the denial.
            throw new AssertionError(e);
        }
    }
}
