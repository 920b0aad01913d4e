/*
 * Finishes an anonymous registration from the sign-up screen: failures show an error on the
 * activity, and success may first align the stored account email with the consumer id before
 * moving to the launcher. onSuccess builds one IdentityCallback that either goes to the launcher
 * or, on failure, wipes user data and identity and shows the error. That callback goes either to
 * updateAccount or is invoked directly, depending on the metadata flag and the current username.
 */
package app.fleet.ui;

import android.content.Context;

import app.core.UserSession;
import app.network.core.ApiError;
import app.service.SessionManager;
import app.util.AppUtils;

import com.talvolia.activities.SignUpOrLoginActivity;

/**
 * Listener for the sign up in anonymous mode.
 */
public class AnonymousSignUpListener implements SessionManager.RegisterCallback
{
    public final SignUpOrLoginActivity activity;

    public AnonymousSignUpListener(SignUpOrLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFail(ApiError error)
    {
        // A null error is shown as an empty message.
        SignUpOrLoginActivity.showError(activity, (error == null ? "" : error.toString()));
    }

    @Override
    public void onSuccess()
    {
        // this is called after registration has succeeded
        SessionManager sessman = activity.getSessionManager();

        Context ctx = activity.getApplicationContext();
        SessionManager.IdentityCallback callback = new SessionManager.IdentityCallback() {
            @Override
            public void onFail(ApiError error)
            {
                // abort the login and clear the stored data because there was an error
                app.service.UserSession userData = (app.service.UserSession)activity.getServiceLocator().getService(13);
                // Stored user data and the session identity are cleared before the error shows, so
                // no half-registered account remains.
                userData.clearUserData();
                activity.getSessionManager().clearIdentity();
                String errmsg = (error != null) ? error.toString() : "";
                SignUpOrLoginActivity.showError(activity, errmsg);
            }

            @Override
            public void onSuccess()
            {
                SignUpOrLoginActivity.goToLauncher(activity);
            }
        };

        // The metadata flag defaults to false, so without it the account update is skipped and the
        // callback runs at once.
        if (AppUtils.getMetaBoolean(ctx, "login.anonymous.enable", false)) {
            // check for anonymous creds and if that is allowed
            String my_email = sessman.session.getUsername();
            if (UserSession.isAnonymousAccount(my_email)) {
                String deviceid = String.valueOf(sessman.session.getConsumerId());
                String email = "anonymous+" + deviceid + "@anon.example";
                if (!my_email.equals(email)) {
                    sessman.updateAccount(null, deviceid, null,
                            email, null, callback);
                    // Returning here makes the callback fire once, from updateAccount, instead of
                    // again below.
                    return;
                }
            }
        }

        // continue with login using current credentials
        callback.onSuccess();
    }
}
