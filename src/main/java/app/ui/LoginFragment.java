/*
 * Builds the sign-in screen and starts a login. initViews reads the relogin flag and styles the
 * fields. It turns the terms and privacy phrases of the sign-in message into links, opens the
 * reset dialog through ForgotPasswordDialogListener, and adds a divider and a ProfileTextRow child
 * fragment for each cached account. Each row reports its index back through onSelected, which
 * copies that username into the field. attemptLogin validates both fields, checks the network and
 * hands the credentials to the session manager's client with a LoginCallback. onAttach takes the
 * host as the auth-action listener when it implements that interface.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aaafoundation.fleet.R;

import app.core.IntSelectionListener;
import app.core.TypefaceCache;
import app.core.UserSession;
import app.debug.ProfileTextRow;
import app.fleet.ui.BaseTtActivity;
import app.service.AuthenticationHandler;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.ThemeManager;
import app.util.AppUtils;

public class LoginFragment extends BaseFragment implements IntSelectionListener {
    /**
     * Null when the host context does not implement AuthActionListener. The sign-up click checks
     * for this before calling it.
     */
    public WelcomeFragment.AuthActionListener listener;

    public EditText usernameEdit;
    public EditText passwordEdit;

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_login;
    }

    @Override
    public void initViews(ServiceFactory services, final View view) {
        // Without arguments nothing is set up: the edit fields stay null and no click handlers are
        // attached.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // A missing key reads as false. When true, the agreement text and the sign-up link are
        // hidden.
        final boolean relogin = bundle.getBoolean("KeyRelogin");

        final ThemeManager themeManager = getThemeManager();
        final Typeface boldTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        final Typeface regularTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView loginLogo = (ImageView)view.findViewById(R.id.logo_login);
        loginLogo.setImageDrawable(themeManager.landingLogoDrawable);

        TextView loginText = (TextView)view.findViewById(R.id.login_text);
        loginText.setTypeface(boldTypeface);
        usernameEdit = (EditText)view.findViewById(R.id.username_edit_text);
        usernameEdit.setTypeface(regularTypeface);
        usernameEdit.clearFocus();
        passwordEdit = (EditText)view.findViewById(R.id.password_edit_text);
        passwordEdit.setTypeface(regularTypeface);
        passwordEdit.clearFocus();

        Button signInButton = (Button)view.findViewById(R.id.sign_in_button);
        signInButton.setTypeface(regularTypeface);
        themeManager.styleButton(signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // attemptLogin is static and takes the fragment explicitly.
                attemptLogin(LoginFragment.this);
            }
        });

        String termsOfUse = getResources().getString(R.string.terms_of_use);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        String signInMsg = getResources().getString(R.string.sign_in_msg);

        TextView agreeToPrivacyText = (TextView) view.findViewById(R.id.agree_to_privacy_text);
        agreeToPrivacyText.setTypeface(regularTypeface);

        // The builder holds the whole message. The spans below mark the parts of it that act as
        // links.
        SpannableStringBuilder builder = new SpannableStringBuilder(signInMsg);
        ClickableSpan clickableTermsOfUse = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.showWebViewDialog(LoginFragment.this.getActivity(), LoginFragment.this.getResources().getString(R.string.terms_of_use_menu), themeManager.termsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super drops the default link color, so the link is marked by
                // underline alone.
                ds.setUnderlineText(true);
            }
        };
        // The terms phrase is compiled as a case-insensitive regular expression and searched in
        // the message. When it does not occur, no span is set and the text stays plain.
        Pattern pattern = Pattern.compile(termsOfUse, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(signInMsg);
        while (matcher.find()) {
            builder.setSpan(clickableTermsOfUse, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (relogin) {
            agreeToPrivacyText.setVisibility(View.GONE);
        } else {
            agreeToPrivacyText.setVisibility(View.VISIBLE);
        }
        ClickableSpan clickablePrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.showWebViewDialog(LoginFragment.this.getActivity(), LoginFragment.this.getResources().getString(R.string.privacy_policy_menu), themeManager.privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        pattern = Pattern.compile(privacyPolicy, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(signInMsg);
        while (matcher.find()) {
            builder.setSpan(clickablePrivacyPolicy, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreeToPrivacyText.setText(builder);
        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // hides the colored flash on tap.
        agreeToPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeToPrivacyText.setHighlightColor(Color.TRANSPARENT);

        TextView forgotPassword = (TextView)view.findViewById(R.id.forgot_password);
        forgotPassword.setTypeface(regularTypeface);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Inflated with no parent because the dialog becomes the view's container.
                    final View dialogView = inflater.inflate(R.layout.tt_reset_passowrd_dialog, null);

                    final EditText emailAddress = (EditText) dialogView.findViewById(R.id.email_address);

                    final AlertDialog dialog = AppUtils.createConfirmDialog(activity, dialogView,
                            getResources().getString(R.string.password_reset), null, null);
                    // The show listener is set before show so that onShow can replace the button
                    // handlers the first time the dialog appears.
                    dialog.setOnShowListener(new ForgotPasswordDialogListener(LoginFragment.this, dialog, emailAddress, activity));
                    dialog.show();
                }
            }
        });


        TextView signUpText = (TextView)view.findViewById(R.id.sign_up);
        // Sign-up is visible only when this flag reads true and this is not a relogin. Otherwise
        // the link is hidden and has no click handler.
        boolean showSignup = AppUtils.getMetaBoolean(getContext(), "login.signup.enable", true);
        if (showSignup) {
            signUpText.setTypeface(regularTypeface);
            signUpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAuthAction(WelcomeFragment.AuthActionListener.AuthAction._register_);
                    }
                }
            });
            if (relogin) {
                signUpText.setVisibility(View.GONE);
            } else {
                signUpText.setVisibility(View.VISIBLE);
            }
        } else {
            signUpText.setVisibility(View.GONE);
        }

        TextView accountListTitle = (TextView)view.findViewById(R.id.pick_account_text_view);
        accountListTitle.setTypeface(boldTypeface);

        LinearLayout accountListLayout = (LinearLayout) view.findViewById(R.id.pick_layout);
        ArrayList<String> cachedAccounts = (ArrayList<String>) UserSession.getInstance(getContext()).getCachedAccounts();
        if (cachedAccounts.isEmpty()) {
            accountListLayout.setVisibility(View.GONE);
        } else {
            accountListLayout.setVisibility(View.VISIBLE);
            // For each cached account, a divider and then a row are added to accounts_list_view in
            // separate commits, so a divider sits above every row. The row's click id is its list
            // index i.
            for (int i = 0; i < cachedAccounts.size(); i++) {
                DividerFragment divider = new DividerFragment();
                FragmentManager childFragmentManager = getChildFragmentManager();
                FragmentTransaction dividerTransaction = childFragmentManager.beginTransaction();
                dividerTransaction.add(R.id.accounts_list_view, divider);
                dividerTransaction.commit();

                String username = cachedAccounts.get(i);
                ProfileTextRow row = new ProfileTextRow();
                Bundle args = new Bundle();
                args.putString("keyText", username);
                args.putInt("keyClickId", i);
                args.putInt("keyFontSize", 16);
                args.putInt("keyIconDrawableId", 0);
                row.setArguments(args);
                FragmentManager rowFragmentManager = getChildFragmentManager();
                FragmentTransaction rowTransaction = rowFragmentManager.beginTransaction();
                rowTransaction.add(R.id.accounts_list_view, row);
                rowTransaction.commit();
                // Running the pending transactions attaches the row now, before its listener
                // fields are set on the next lines.
                getChildFragmentManager().executePendingTransactions();
                row.listenerLocked = true;
                row.listener = LoginFragment.this;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (WelcomeFragment.AuthActionListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public void onSelected(int clickId) {
        // The cached list is read again. An id beyond its current size is ignored, so a list that
        // shrank after the rows were built does not fail here.
        ArrayList<String> cachedAccounts = (ArrayList<String>) UserSession.getInstance(getContext()).getCachedAccounts();
        if (clickId < cachedAccounts.size()) {
            String username = cachedAccounts.get(clickId);
            usernameEdit.setText(username);
        }
    }

    /**
     * Both checks always run, so the username and password errors can appear together. The
     * username is trimmed but the password is not, so spaces count toward it.
     */
    public static void attemptLogin(final LoginFragment self) {
        String username = self.usernameEdit.getText().toString().trim();
        String password = self.passwordEdit.getText().toString();

        boolean verified = true;

        boolean isValid = UserSession.isValidUsername(username);
        if (!isValid) {
            verified = false;
            EditText focusView = self.usernameEdit;
            focusView.setError(self.getResources().getString(R.string.username_not_valid));
        }

        isValid = UserSession.isValidPassword(password);
        if (!isValid) {
            verified = false;
            EditText focusView = self.passwordEdit;
            focusView.setError(self.getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
        }

        if (verified) {
            // Login is only attempted when the network is connected. Otherwise a network error is
            // shown and no progress dialog appears.
            boolean networkAvailable = AppUtils.isNetworkConnected(self.getActivity(), false);
            if (networkAvailable) {
                FragmentActivity activity = self.getActivity();
                // If the fragment has already lost its activity, nothing happens and no progress
                // dialog is shown.
                if (activity != null) {
                    if (activity instanceof BaseTtActivity) {
                        ((BaseTtActivity)activity).hideKeyboard();
                    }

                    self.showProgressDialog();

                    // The callback gets the activity through a WeakReference, so the pending login
                    // does not keep the activity from being collected.
                    WeakReference<FragmentActivity> weakActivity = new WeakReference<>(self.getActivity());
                    SessionManager sessionManager = self.getTeamManager();
                    LoginCallback callback = new LoginCallback(self, weakActivity);
                    sessionManager.client.login(username, password, new AuthenticationHandler(sessionManager, false, username, callback));
                }
            } else {
                AppUtils.showNetworkError(self.getActivity());
            }
        }
    }
}
