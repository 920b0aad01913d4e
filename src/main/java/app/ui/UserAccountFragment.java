/*
 * Shows the account form for editing the stored username and password, with a green or red bullet
 * beside each field that updates as the user types. initViews fills the fields from UserSession
 * and wires text watchers to updateUsernameBullet and updatePasswordBullets. It also decides which
 * fields are editable, from the client config and from whether the stored username is an email
 * address. The OK button either refreshes the activity when nothing changed, or validates the form
 * and sends an account update, showing an error dialog when validation fails.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.TypefaceCache;
import app.core.UserSession;

import app.fleet.ui.BaseTtActivity;

import app.service.ServiceFactory;
import app.service.ThemeManager;

import app.util.AppUtils;

import com.talvolia.datamodel.BWClientConfig;

import org.aaafoundation.fleet.R;

public class UserAccountFragment extends BaseFragment {
    public EditText usernameField;
    public EditText passwordField;
    public TextView usernameLabel;
    public TextView passwordLabel;
    public EditText confirmField;
    public TextView confirmLabel;
    public ImageView usernameBullet;
    public ImageView passwordBullet;
    public ImageView confirmBullet;

    /**
     * Set once in initViews from the stored username. It chooses email or plain-username
     * validation, decides whether the username field is editable, and decides whether a username
     * is sent in the update.
     */
    public boolean usernameValid;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_account;
    }

    @Override
    public void initViews(ServiceFactory factory, View view) {
        ThemeManager themeManager = getThemeManager();
        // The session supplies both the initial field text and the baseline for the unchanged
        // check on OK.
        UserSession us = UserSession.getInstance(getContext());
        BWClientConfig config = getTeamManager().getClientConfig();
        // A missing client config allows editing; otherwise the config decides.
        boolean allowed = (config == null) || config.allowAccountEditing();

        final Typeface f1 = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        final Typeface f2 = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        String username = us.getUsername();
        usernameValid = UserSession.isValidEmail(username);
        usernameLabel = view.findViewById(R.id.id_text_view_username);
        usernameLabel.setTypeface(f1);
        usernameField = view.findViewById(R.id.id_edit_text_username);
        usernameField.setTypeface(f2);
        usernameField.setText(username);
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateUsernameBullet();
            }
        });
        usernameField.clearFocus();
        // The username can be edited only when editing is allowed and the stored username is an
        // email address; a plain username stays fixed.
        usernameField.setClickable(allowed && usernameValid);
        usernameField.setFocusable(allowed && usernameValid);
        usernameBullet = view.findViewById(R.id.id_image_view_bullet_username);

        String password = us.getPassword();

        passwordLabel = view.findViewById(R.id.id_text_view_password);
        passwordLabel.setTypeface(f1);
        passwordField = view.findViewById(R.id.id_edit_text_password);
        passwordField.setTypeface(f2);
        passwordField.setText(password);
        // Both password watchers call updatePasswordBullets, because the confirm bullet depends on
        // both fields.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePasswordBullets();
            }
        });
        passwordField.clearFocus();
        passwordField.setClickable(allowed);
        passwordField.setFocusable(allowed);
        passwordBullet = view.findViewById(R.id.id_image_view_bullet_password);

        confirmLabel = view.findViewById(R.id.id_text_view_password_confirm);
        confirmLabel.setTypeface(f1);
        confirmField = view.findViewById(R.id.id_edit_text_password_confirm);
        confirmField.setTypeface(f2);
        // Confirm starts with the stored password, so an untouched form matches and counts as
        // unchanged on OK.
        confirmField.setText(password);
        confirmField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePasswordBullets();
            }
        });
        confirmField.clearFocus();
        confirmField.setClickable(allowed);
        confirmField.setFocusable(allowed);
        confirmBullet = view.findViewById(R.id.id_image_view_bullet_password_confirm);

        Button button = view.findViewById(R.id.id_button_ok);
        themeManager.styleButtonForTheme(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSession us = UserSession.getInstance(getContext());
                // All three fields must equal the session values; confirm is compared with the
                // stored password, not with the password field.
                boolean unchanged =
                        usernameField.getText().toString().equals(us.getUsername()) &&
                                passwordField.getText().toString().equals(us.getPassword()) &&
                                confirmField.getText().toString().equals(us.getPassword());
                if (unchanged) {
                    ((BaseTtActivity)getActivity()).refreshViews();
                }
                else {
                    // On submit the username is checked the same way as the username bullet.
                    final String un = usernameField.getText().toString();
                    final boolean vu = usernameValid ? UserSession.isValidEmail(un) : UserSession.isValidUsername(un);
                    final String pw = passwordField.getText().toString();
                    final boolean vp = UserSession.isValidPassword(pw);
                    final String cn = confirmField.getText().toString();
                    final boolean vc = UserSession.isValidPassword(cn);
                    // The form needs all three checks to pass and identical password texts; two
                    // valid but different passwords still fail.
                    final boolean validForm = vu && vp && vc &&
                            pw.equals(cn);
                    if (validForm) {
                        showProgressDialog();
                        // The first three arguments are null. The username is sent only when the
                        // stored one was an email, otherwise null; the password text is passed in
                        // this call. ActionResultCallback receives the result for this fragment.
                        getTeamManager().updateAccount(null, null, null,
                                usernameValid ? usernameField.getText().toString() : null,
                                passwordField.getText().toString(),
                                new ActionResultCallback(UserAccountFragment.this));
                    }
                    else {
                        // The dialog's OK button only dismisses it, leaving the entered values in
                        // place for correction.
                        AppUtils.showOkDialog(getActivity(), getResources().getString(R.string.error),
                                getResources().getString(R.string.error_update_user_account_validation),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        });
        // Without editing rights the OK button is hidden and takes no space.
        button.setVisibility(allowed ? View.VISIBLE : View.GONE);

        // Setting the initial bullet colours here covers the prefilled text, because each setText
        // ran before its watcher was added.
        updateUsernameBullet();
        updatePasswordBullets();
    }

    /**
     * The bullet is green when the text passes the check chosen by usernameValid at setup: email
     * format if the stored username was an email, otherwise the username rule.
     */
    public final void updateUsernameBullet() {
        final String text = usernameField.getText().toString();
        boolean ok = usernameValid ? UserSession.isValidEmail(text) : UserSession.isValidUsername(text);
        Context context = getContext();
        Drawable bullet = ContextCompat.getDrawable(context, ok ? R.drawable.bullet_green : R.drawable.bullet_red);
        usernameBullet.setImageDrawable(bullet);
        usernameBullet.requestLayout();
    }

    public final void updatePasswordBullets() {
        Context context = getContext();
        // getContext returns null once the fragment is detached, and then there is nothing to
        // draw.
        if (context == null) {
            return;
        }
        Drawable bullet;
        final String p = passwordField.getText().toString();
        final boolean validPassword = UserSession.isValidPassword(p);
        bullet = ContextCompat.getDrawable(context,
                validPassword ?  R.drawable.bullet_green : R.drawable.bullet_red);
        passwordBullet.setImageDrawable(bullet);
        passwordBullet.requestLayout();
        final String s = confirmField.getText().toString();
        final boolean validConfirm = UserSession.isValidPassword(s);
        // The confirm bullet is green only when confirm is a valid password and equals the
        // password text; the password bullet depends on validity alone.
        final boolean sameAsPassword = p.equals(s);
        bullet = ContextCompat.getDrawable(context,
                (sameAsPassword && validConfirm) ?  R.drawable.bullet_green : R.drawable.bullet_red);
        confirmBullet.setImageDrawable(bullet);
        confirmBullet.requestLayout();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
