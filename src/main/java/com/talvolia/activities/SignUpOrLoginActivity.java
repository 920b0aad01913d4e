/*
 * Hosts the sign-up and login flow in the full-screen container. Setup sets the landing background
 * and shows a welcome fragment. The auth action the welcome fragment reports then either swaps in
 * a sign-up or login fragment, or shows an agreement dialog whose OK listener receives that
 * action. Each fragment change empties the container before committing one new fragment, so one
 * screen is shown at a time. Back presses and view refreshes both return to the welcome fragment.
 * The static helpers hand navigation to the launcher, or an error message, to the activity's
 * runIfAlive as runnables.
 */
package com.talvolia.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.TypefaceCache;
import app.ui.LoginFragment;
import app.ui.SignUpFragment;
import app.ui.WelcomeFragment;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.PrivacyPolicySpan;
import app.fleet.ui.SignUpOptionClickListener;
import app.fleet.ui.SignUpDismissListener;
import app.fleet.ui.SignUpErrorRunnable;
import app.fleet.ui.SignUpToLauncherRunnable;
import app.fleet.ui.TermsOfUseSpan;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aaafoundation.fleet.R;

/**
 * This activity lets the user sign up or log in.
 * It shows the welcome fragment, but the actual sign up and login are handled by its fragments.
 **/
public class SignUpOrLoginActivity extends BaseTtActivity implements WelcomeFragment.AuthActionListener {
    /**
     * Set in initWithServices; its landing background drawable becomes the window background.
     */
    public ThemeManager themeManager;
    /**
     * Holds the agreement dialog once shown; while it is non-null, further actions 0 or 3 do
     * nothing, and this class never sets it back to null itself.
     */
    public AlertDialog dialog;

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        // Sets activity background
        themeManager = (ThemeManager) getServiceLocator().getService(29);
        getWindow().setBackgroundDrawable(themeManager.landingBackgroundDrawable);

        // Clearing the container first leaves the welcome fragment as the only view in it.
        fullscreenLayout.removeAllViews();
        commitFragment(fullscreenLayout.getId(), new WelcomeFragment(), null);
    }

    @Override
    public void refreshViews() {
        // A refresh is handled as a back press, which here rebuilds the welcome screen rather than
        // leaving the activity.
        onBackPressed();
    }

    /**
     * Handles the auth action chosen on the welcome fragment.
     * Actions 0 and 3 show the agreement dialog, 1 opens sign up and 2 opens login.
     **/
    @Override
    public void onAuthAction(WelcomeFragment.AuthActionListener.AuthAction authType) {
        // Branches on the enum's ordinal, so reordering the AuthAction constants changes which
        // branch runs.
        switch (authType.ordinal()) {
            case 0:
            case 3:
                if (dialog == null) {
                    Typeface typefaceLatoRegular = TypefaceCache.loadTypeface(this, "fonts/Lato-Regular.ttf");
                    TextView message_text = new TextView(this);
                    message_text.setGravity(Gravity.CENTER);
                    // The dimension comes back in pixels as a float and is truncated to int for
                    // the padding.
                    int padding = (int) getResources().getDimension(R.dimen.margin_10_dip);
                    message_text.setPadding(padding, padding, padding, padding);
                    // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size
                    // without scaling it a second time.
                    message_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_17_sp));
                    message_text.setTypeface(typefaceLatoRegular);
                    message_text.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
                    String formatted_text = getResources().getString(R.string.sign_in_msg);
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder(formatted_text);
                    CharSequence terms_str = getResources().getString(R.string.terms_of_use);
                    // The terms-of-use text is compiled as a case-insensitive pattern, and each
                    // match in the message becomes a clickable span; with no match, no span is
                    // added.
                    Pattern pStart = Pattern.compile(terms_str.toString(), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pStart.matcher(formatted_text);
                    while (matcher.find()) {
                        TermsOfUseSpan termOfUseSpan = new TermsOfUseSpan(this);
                        // EXCLUSIVE_EXCLUSIVE keeps the span from widening when text is inserted
                        // at its edges.
                        ssBuilder.setSpan(termOfUseSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    CharSequence privacy_str = getResources().getString(R.string.privacy_policy);
                    // Matching runs on the plain string; spans do not change the characters, so
                    // the match offsets line up with the builder.
                    pStart = Pattern.compile(privacy_str.toString(), Pattern.CASE_INSENSITIVE);
                    matcher = pStart.matcher(formatted_text);
                    while (matcher.find()) {
                        PrivacyPolicySpan privacyPolicySpan = new PrivacyPolicySpan(this);
                        ssBuilder.setSpan(privacyPolicySpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    message_text.setText(ssBuilder);
                    // LinkMovementMethod is what routes taps to the clickable spans; without it
                    // the links do not respond.
                    message_text.setMovementMethod(LinkMovementMethod.getInstance());
                    // A transparent highlight hides the colored flash on a tapped link.
                    message_text.setHighlightColor(Color.TRANSPARENT);

                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(getString(R.string.Agreement));
                    ad.setView(message_text);
                    ad.setCancelable(true);
                    // With a null listener, Cancel only closes the dialog.
                    ad.setNegativeButton(getString(R.string.cancel), null);
                    // The OK listener gets the original action, so it can tell action 0 from
                    // action 3.
                    ad.setPositiveButton(getText(R.string.ok), new SignUpOptionClickListener(this, authType));
                    // show() builds and displays the dialog; the dismiss listener is attached
                    // afterward to the returned instance.
                    dialog = ad.show();

                    WeakReference<SignUpOrLoginActivity> weakRef = new WeakReference<SignUpOrLoginActivity>(this);
                    // The dismiss listener receives both the activity and a weak reference to it.
                    dialog.setOnDismissListener(new SignUpDismissListener(this, weakRef));
                }
                break;
            case 1:
                // Sign up chosen
                fullscreenLayout.removeAllViews();
                Fragment fragmentSignUp = new SignUpFragment();
                Bundle argumentsSignUp = new Bundle();
                // The sign-up fragment receives an empty argument bundle.
                fragmentSignUp.setArguments(argumentsSignUp);
                commitFragment(fullscreenLayout.getId(), fragmentSignUp, null);
                break;
            case 2:
                // Log in chosen
                fullscreenLayout.removeAllViews();
                Fragment fragment = new LoginFragment();
                Bundle arguments = new Bundle();
                // The login fragment is given KeyRelogin set to false.
                arguments.putBoolean("KeyRelogin", false);
                fragment.setArguments(arguments);
                commitFragment(fullscreenLayout.getId(), fragment, null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Going back resets this activity to the welcome fragment
        // and removes any previous fragments
        fullscreenLayout.removeAllViews();
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        commitFragment(fullscreenLayout.getId(), welcomeFragment, null);
    }

    @Override
    public void loadData() {

    }

    /**
     * Wraps the launcher navigation in a runnable and hands it to the given activity's runIfAlive.
     */
    public static void goToLauncher(SignUpOrLoginActivity activity) {
        SignUpToLauncherRunnable goToLauncherRunnable = new SignUpToLauncherRunnable(activity);
        activity.runIfAlive(goToLauncherRunnable);
    }

    /**
     * Same pattern for an error: the runnable carries the message and is passed to runIfAlive.
     */
    public static void showError(SignUpOrLoginActivity activity, String signUpError) {
        SignUpErrorRunnable errorRunnable = new SignUpErrorRunnable(activity, signUpError);
        activity.runIfAlive(errorRunnable);
    }
}
