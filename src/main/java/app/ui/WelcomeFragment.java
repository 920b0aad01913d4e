/*
 * Builds the welcome screen: a themed logo, a headline sized by its length, and up to four sign-in
 * buttons. Each button is shown only when its boolean meta flag, read through AppUtils, is on. A
 * click forwards the matching AuthAction to the host activity captured in onAttach. After the
 * buttons are set, the guest button is relabeled when only guest or device sign-in is offered.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import app.util.AppUtils;

import org.aaafoundation.fleet.R;

public class WelcomeFragment extends BaseFragment {

    public interface AuthActionListener {

        /**
         * One action per button: _anonymous_ for guest, _register_ for sign up, _login_ for sign
         * in, _device for the device account.
         */
        enum AuthAction {_anonymous_, _register_, _login_, _device}

        void onAuthAction(AuthAction action);

    }

    private AuthActionListener listener;

    @Override public int getLayoutId() { return R.layout.tt_fragment_welcome; }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {

        final Context context = this.getContext();
        final ThemeManager theme = this.getThemeManager();
        // preload the bold font
        TypefaceCache.loadTypeface(this.getActivity(), "fonts/Lato-Bold.ttf");
        final Typeface regularTypeface = TypefaceCache.loadTypeface(this.getActivity(), "fonts/Lato-Regular.ttf");

        // logo
        final ImageView logoView = (ImageView) rootView.findViewById(R.id.logo_welcome);
        // The logo is the theme manager's landing logo drawable, so it follows the active theme.
        logoView.setImageDrawable(theme.landingLogoDrawable);

        // text messages
        // if message length is bigger than MAX_LENGTH, use different text size
        final TextView textView1 = (TextView) rootView.findViewById(R.id.text_view_1);
        textView1.setTypeface(regularTypeface);
        final int MAX_LENGTH = 20;
        String text = textView1.getText().toString();
        // Headlines over 20 characters use the 20 sp dimension and all others 28 sp: a
        // 25-character text gets the smaller size, a 7-character one the larger.
        int textSize = text.length() > MAX_LENGTH ? R.dimen.text_size_20_sp : R.dimen.text_size_28_sp;
        // getDimension returns pixels, so the size is set in PX units to avoid scaling it a second
        // time.
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize));

        // sign in
        boolean signinEnabled = AppUtils.getMetaBoolean(context, "login.signin.enable", true);
        Button alreadyHaveAccountButton = (Button) rootView.findViewById(R.id.already_have_an_account);
        if (signinEnabled) {
            alreadyHaveAccountButton.setTypeface(regularTypeface);
            theme.styleButton(alreadyHaveAccountButton);
            alreadyHaveAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click checks listener first, so taps are ignored when the host did not
                    // supply one.
                    if (listener != null) {
                        listener.onAuthAction(AuthActionListener.AuthAction._login_);
                    }
                }
            });
            alreadyHaveAccountButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space so the other buttons stay in place; only the
            // guest button is removed with GONE.
            alreadyHaveAccountButton.setVisibility(View.INVISIBLE);
        }

        // sign up
        boolean signupEnabled = AppUtils.getMetaBoolean(context, "login.signup.enable", true);
        Button getStartedNowButton = (Button) rootView.findViewById(R.id.get_Started_now_button);
        if (signupEnabled) {
            getStartedNowButton.setTypeface(regularTypeface);
            theme.styleButton(getStartedNowButton);
            getStartedNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAuthAction(AuthActionListener.AuthAction._register_);
                    }
                }
            });
            getStartedNowButton.setVisibility(View.VISIBLE);
        } else {
            getStartedNowButton.setVisibility(View.INVISIBLE);
        }

        // sign up anonymous / guest
        boolean anonymousEnabled = AppUtils.getMetaBoolean(context, "login.anonymous.enable", false);
        Button guestButton = (Button) rootView.findViewById(R.id.guest_button);
        if (anonymousEnabled) {
            guestButton.setTypeface(regularTypeface);
            theme.styleButton(guestButton);
            guestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAuthAction(AuthActionListener.AuthAction._anonymous_);
                    }
                }
            });
            guestButton.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the guest button entirely when guest access is off.
            guestButton.setVisibility(View.GONE);
        }

        // sign in with device account
        boolean deviceEnabled = AppUtils.getMetaBoolean(context, "login.device.enable", false);
        Button deviceButton = (Button) rootView.findViewById(R.id.device_account_button);
        if (deviceEnabled) {
            deviceButton.setTypeface(regularTypeface);
            theme.styleButton(deviceButton);
            deviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAuthAction(AuthActionListener.AuthAction._device);
                    }
                }
            });
            deviceButton.setVisibility(View.VISIBLE);
        } else {
            deviceButton.setVisibility(View.INVISIBLE);
        }

        // when neither sign in nor sign up is available, the guest button reads "get started now"
        if ((anonymousEnabled || deviceEnabled) && !signinEnabled && !signupEnabled) {
            guestButton.setText(R.string.get_started_now);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is the listener only if it implements AuthActionListener; any
            // other host leaves listener null.
            this.listener = (AuthActionListener) context;
        } catch(ClassCastException cce) {
            this.listener = null;
        }
    }

}
