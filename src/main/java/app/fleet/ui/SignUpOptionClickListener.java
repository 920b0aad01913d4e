/*
 * Runs the sign-up option chosen in a dialog, keyed by the ordinal of the AuthAction given at
 * construction; ordinals other than 0 and 3 do nothing. Ordinal 0 registers an anonymous account
 * with a random UUID and password, then hands over to AnonymousSignUpListener. Ordinal 3 logs in
 * with the engine device id and a hashed challenge through an AuthenticationHandler that reports
 * to SignUpRegistrationCallback. Both paths need a network connection and show progress before the
 * request.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import app.core.AppConfig;
import app.service.AuthenticationHandler;
import app.service.SessionManager;
import app.ui.WelcomeFragment;
import app.util.AppUtils;

import com.talvolia.activities.SignUpOrLoginActivity;
import com.mivaren.context.Engine;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class SignUpOptionClickListener implements DialogInterface.OnClickListener
{
    public final SignUpOrLoginActivity activity;
    public final WelcomeFragment.AuthActionListener.AuthAction option;

    public SignUpOptionClickListener(SignUpOrLoginActivity activity,
        WelcomeFragment.AuthActionListener.AuthAction selection)
    {
        this.activity = activity;
        this.option = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SignUpOrLoginActivity activity = this.activity;

        // Cases are tied to AuthAction declaration order, so reordering that enum changes which
        // branch runs.
        switch(option.ordinal()) {
            case 0:
                // anonymous sign up
                if (AppUtils.isNetworkConnected(activity, true)) {
                    // A new UUID on every tap makes each anonymous sign-up a new identity, e.g.
                    // anonymous+<uuid>@anon.example.
                    String deviceid = UUID.randomUUID().toString();

                    String email = "anonymous+" + deviceid + "@anon.example";
                    String pass = AppUtils.randomCode();
                    activity.showProgress();
                    AnonymousSignUpListener register = new AnonymousSignUpListener(activity);
                    activity.getSessionManager().register("User",
                            deviceid,
                            email, null, pass, false, register);
                }
                break;
            case 3:
                // user management sign up with the Engine device id
                if (AppUtils.isNetworkConnected(activity, true)) {
                    String deviceId = Engine.DeviceId(activity);

                    // generate the challenge string
                    String challenge = AppUtils.sha256Base64("+"
                            + AppConfig.getApiKey(activity.getApplicationContext())
                            + deviceId
                            + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR)
                            + "^");
                    activity.showProgress();
                    SessionManager session = activity.getSessionManager();
                    // The device id is passed as the callback's email, so a 400 from this login
                    // registers an account under the device id.
                    SignUpRegistrationCallback callback = new SignUpRegistrationCallback(activity, deviceId);
                    session.client.login(deviceId, challenge,
                            new AuthenticationHandler(session, false, deviceId, callback));
                }
                break;
        }
    }

}
