/*
 * Handles the outcome of a device login from the sign-up screen. Success goes to the launcher. A
 * 400 error falls back to registering an account that uses the stored email value as both username
 * and password. Any other error is shown.
 */
package app.fleet.ui;

import app.network.core.ApiError;
import app.service.SessionManager;

import com.talvolia.activities.SignUpOrLoginActivity;

public class SignUpRegistrationCallback implements SessionManager.AuthCallback
{
    public final SignUpOrLoginActivity activity;
    public final String email;

    public SignUpRegistrationCallback(SignUpOrLoginActivity activity,
           String email)
    {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onFail(ApiError error)
    {
        // Only code 400 triggers the fallback registration, and SignUpAccountListener reports its
        // result.
        if (error.code == 400) {
            // on a 400 response register the account with this name instead
            String username = email;

            final SignUpOrLoginActivity activity = this.activity;
            activity.getSessionManager().register(null, null,
                    null, username, username, false,
                    new SignUpAccountListener(activity));

        }
        else {
            SignUpOrLoginActivity.showError(activity, error.toString());
        }
    }

    @Override
    public void onSuccess()
    {
        SignUpOrLoginActivity.goToLauncher(activity);
    }
}
