/*
 * Builds the sign-up form and runs registration from it. The sign-up button validates every field,
 * checks the network, shows a progress dialog and calls register on the team manager. The
 * RegisterCallback posts its outcome through postToActivity: on failure it shows an error dialog,
 * and on success it tells the session manager and relaunches LauncherActivity. The agreement text
 * gets clickable spans that open the terms and privacy pages in a web view dialog. An optional
 * sign-in link asks the host activity, captured in onAttach as an AuthActionListener, to switch to
 * login.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.Diag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.fleet.ui.BaseTtActivity;
import app.core.TypefaceCache;
import app.core.UserSession;
import app.network.core.ApiError;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.ThemeManager;
import app.util.AppUtils;

import org.aaafoundation.fleet.R;

public class SignUpFragment extends BaseFragment {
    /**
     * Holds the host activity when it implements AuthActionListener, otherwise null; it is set in
     * onAttach.
     */
    public WelcomeFragment.AuthActionListener signUpListener;

    @Override
    public void initViews(ServiceFactory sf, View v) {
        final ThemeManager theme = getThemeManager();
        Typeface boldTextType = TypefaceCache.loadTypeface(getActivity(),
                "fonts/Lato-Bold.ttf");
        Typeface regularTextType = TypefaceCache.loadTypeface(getActivity(),
                "fonts/Lato-Regular.ttf");

        final ImageView logo = v.findViewById(R.id.logo_signup);
        logo.setImageDrawable(theme.landingLogoDrawable);

        final TextView createAccountText = v.findViewById(R.id.create_account_text);
        createAccountText.setTypeface(boldTextType);

        final EditText firstNameEditText = v.findViewById(R.id.edit_text_signup_firstname);
        firstNameEditText.setTypeface(regularTextType);
        firstNameEditText.clearFocus();

        final EditText lastNameEditText = v.findViewById(R.id.edit_text_signup_lastname);
        lastNameEditText.setTypeface(regularTextType);
        lastNameEditText.clearFocus();

        final EditText emailEditText = v.findViewById(R.id.email_edit_text);
        emailEditText.setTypeface(regularTextType);
        emailEditText.clearFocus();

        final EditText passwordEditText = v.findViewById(R.id.password_edit_text);
        passwordEditText.setTypeface(regularTextType);
        passwordEditText.clearFocus();

        final EditText confirmPasswordEditText = v.findViewById(R.id.confirm_password_edit_text);
        confirmPasswordEditText.setTypeface(regularTextType);
        confirmPasswordEditText.clearFocus();

        final Button regButton = v.findViewById(R.id.signup_button);
        regButton.setTypeface(regularTextType);
        theme.styleButton(regButton);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check below runs without stopping at the first failure, so each invalid
                // field shows its own error after a single tap.
                boolean isFormValid = true;

                // Names and email are trimmed before checking but passwords are not, so spaces
                // typed in a password count as characters.
                String firstName = firstNameEditText.getText().toString().trim();
                String lastName = lastNameEditText.getText().toString().trim();
                String userName = emailEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString();
                String confirmPass = confirmPasswordEditText.getText().toString();

                UserSession session = UserSession.instance;
                boolean validFirstName = AppUtils.hasMinLength(firstName, 2);
                boolean validLastName = AppUtils.hasMinLength(lastName, 2);
                boolean validEmail = UserSession.isValidEmail(userName);
                boolean validPasswordLen = UserSession
                        .isValidPassword(password);
                boolean validConfirmPassLen = UserSession
                        .isValidPassword(confirmPass);
                boolean matchPasswords = confirmPass.equals(password);


                if (!validFirstName) {
                    isFormValid = false;
                    firstNameEditText.setError(getActivity()
                            .getResources().getString(R.string.can_not_be_shorter_than_2));
                }
                if (!validLastName) {
                    lastNameEditText.setError(getActivity()
                            .getResources().getString(R.string.can_not_be_shorter_than_2));
                    isFormValid = false;
                }
                if (!validEmail) {
                    isFormValid = false;
                    emailEditText.setError(getActivity()
                            .getResources().getString(R.string.email_not_valid));
                }
                if (!validPasswordLen) {
                    isFormValid = false;
                    passwordEditText.setError(
                            getActivity().getResources()
                                    .getString(R.string.can_not_be_shorter_than_6));
                }
                if (!validConfirmPassLen) {
                    isFormValid = false;
                    confirmPasswordEditText.setError(getActivity()
                            .getResources().getString(R.string.can_not_be_shorter_than_6));
                }
                // This runs after the length check on the same field, so when both fail, the
                // mismatch message is the one left on the confirm field.
                if (!matchPasswords) {
                    isFormValid = false;
                    confirmPasswordEditText.setError(getResources()
                            .getString(R.string.password_entries_does_not_match));
                }

                if (!isFormValid)
                    return;

                // The network is checked only after the form passes, so field errors still appear
                // when offline.
                if (!AppUtils.isNetworkConnected(getActivity(), false)) {

                    AppUtils.showNetworkError(getActivity());
                    return;
                }

                Activity a = getActivity();
                if (a instanceof BaseTtActivity) {
                    ((BaseTtActivity) a).hideKeyboard();
                }

                // The progress dialog shows before the request, and both callback paths dismiss it
                // first.
                showProgressDialog();

                SessionManager.RegisterCallback registerCallback = new SessionManager.RegisterCallback() {
                    @Override
                    public void onFail(final ApiError error) {
                        // Results are passed to postToActivity instead of touching views directly
                        // from the callback.
                        postToActivity(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed before the detached check, so it is
                                // cleared even when the fragment has lost its activity.
                                dismissProgressDialog();
                                {
                                    if (getActivity() == null)
                                        return;

                                    // The error is logged under the TTSignUpFragment tag, and its
                                    // text becomes the dialog message.
                                    Diag.e("TTSignUpFragment", "register error: ", new RuntimeException(error.toString()));

                                    AppUtils.showOkDialog(getActivity(),
                                            getResources().getString(R.string.something_went_wrong),
                                            error.toString(), null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        postToActivity(new Runnable() {
                            @Override
                            public void run() {

                                dismissProgressDialog();

                                Activity a = getActivity();
                                // Success needs a BaseTtActivity for its session manager; any
                                // other host stops here with only the dialog dismissed.
                                if (!(a instanceof BaseTtActivity))
                                    return;

                                BaseTtActivity activity = (BaseTtActivity) a;
                                {
                                    DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Activity act = getActivity();
                                            if (act == null)
                                                return;

                                            Intent intent = new Intent(act, LauncherActivity.class);
                                            // With CLEAR_TOP and SINGLE_TOP, a LauncherActivity
                                            // already in the task keeps its instance and receives
                                            // the intent, and the activities above it close.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//clearing activities stack
                                            startActivity(intent);
                                            act.overridePendingTransition(R.anim.stay, R.anim.stay);
                                            // Finishing this activity as well keeps it off the
                                            // back stack after the relaunch.
                                            act.finish();
                                        }
                                    };

                                    // onRegistered runs before the relaunch, and the listener is
                                    // called directly with null rather than attached to a dialog,
                                    // so the relaunch follows at once.
                                    activity.getSessionManager().onRegistered();
                                    listener.onDismiss(null);
                                }
                            }
                        });
                    }
                };

                // The email entry is sent as the user name.
                getTeamManager().register(firstName, lastName, userName, null,
                        password, false, registerCallback);
            }
        });

        final TextView agreePrivacyTextView = v.findViewById(R.id.agree_to_privacy_text);
        agreePrivacyTextView.setTypeface(regularTextType);
        String html = getResources().getString(R.string.sign_up_msg);
        // Spans are set on a builder made from the same text the matcher scans, so the match
        // offsets line up with the builder.
        final SpannableStringBuilder sb = new SpannableStringBuilder(html);
        String exp = getResources().getString(R.string.terms_of_use);
        // The resource text is compiled as a regular expression and matched case-insensitively, so
        // casing differences between the two resources still match.
        Pattern pattern = Pattern.compile(exp, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        ClickableSpan termsClickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling the ClickableSpan default sets only the underline, so
                // the link keeps the text's normal color.
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                AppUtils.showWebViewDialog(getActivity(), getResources().
                        getString(R.string.terms_of_use_menu), theme.termsUrl);
            }
        };
        while (matcher.find()) {
            sb.setSpan(termsClickSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // The privacy link is built the same way, scanning the original message again for the
        // privacy policy text.
        exp = getResources().getString(R.string.privacy_policy);
        matcher = Pattern.compile(exp, Pattern.CASE_INSENSITIVE).matcher(html);
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                AppUtils.showWebViewDialog(getActivity(),
                        getResources()
                                .getString(R.string.privacy_policy_menu), theme.privacyUrl);
            }
        };
        while (matcher.find()) {
            sb.setSpan(privacyClickSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreePrivacyTextView.setText(sb);
        // LinkMovementMethod routes taps to the clickable spans; without it, the spans would not
        // respond.
        agreePrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView login = v.findViewById(R.id.already_have_an_account);
        // getMetaBoolean for login.signin.enable, defaulting to true, decides whether the sign-in
        // link is shown.
        boolean visibilitySignIn = AppUtils.getMetaBoolean(getContext(), "login.signin.enable", true);
        if (visibilitySignIn) {
            login.setTypeface(regularTextType);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WelcomeFragment.AuthActionListener listener = signUpListener;
                    // Without a listening host, the tap does nothing.
                    if (null != listener)
                        listener.onAuthAction(WelcomeFragment.AuthActionListener.AuthAction._login_);
                }
            });
            login.setVisibility(View.VISIBLE);
        } else {
            login.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement AuthActionListener is tolerated, because the failed cast
        // leaves the listener null.
        try {
            signUpListener = (WelcomeFragment.AuthActionListener) context;
        } catch (ClassCastException ignore) {
            signUpListener = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_signup;
    }
}
