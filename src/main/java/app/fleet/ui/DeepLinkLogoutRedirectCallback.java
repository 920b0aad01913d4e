package app.fleet.ui;

import app.log.DiagLog;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;

/**
 * Callback listener for the Deep Link logout command. On success it continues with the
 * login for the identity received by the Deep Link request
 */
public final class DeepLinkLogoutRedirectCallback implements BWApplication.LogoutCallback
{
    public final DeepLinkActivity activity;

    public DeepLinkLogoutRedirectCallback(DeepLinkActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Used when logout comes before a deep link login. Success moves on to the login and failure
     * ends the request. Compare DeepLinkLogoutResultCallback, which reports the logout result
     * itself.
     */
    @Override
    public final void onComplete(boolean success) {
        DeepLinkActivity activity = this.activity;
        DiagLog.logAppended(new StringBuilder().append("Deep Link: logged out -> "),
                success ? "SUCCESS" : "ERROR", "DeepLinkActivity");
        if(success) {
            // Log out successful. Proceed with the identity
            activity.loginWithIdentity(activity.identity);
        }
        else {
            // The request is reported as failed, and the login does not start.
            activity.finishWithResult(false, "Logout failed");
        }
    }
}
