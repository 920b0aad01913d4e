/*
 * Registration callback that sends the sign-up screen to the launcher on success and shows the
 * error text on failure. SignUpRegistrationCallback uses it for the fallback registration after a
 * 400 login error.
 */
package app.fleet.ui;

import app.network.core.ApiError;
import app.service.SessionManager;

import com.talvolia.activities.SignUpOrLoginActivity;

public class SignUpAccountListener implements SessionManager.RegisterCallback
{
    public final SignUpOrLoginActivity activity;

    public SignUpAccountListener(SignUpOrLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFail(ApiError error)
    {
        SignUpOrLoginActivity.showError(activity, error.toString());
    }

    @Override
    public void onSuccess()
    {
        // this is called after registration has succeeded
        SignUpOrLoginActivity.goToLauncher(activity);
    }
}
