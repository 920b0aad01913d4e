package app.fleet.ui;

import app.log.DiagLog;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;

/**
 * Callback listener for the Deep Link logout command. Report the result of the
 * request upon completion of the logout operation
 */
public final class DeepLinkLogoutResultCallback implements BWApplication.LogoutCallback
{
    public final DeepLinkActivity activity;

    public DeepLinkLogoutResultCallback(DeepLinkActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Used when logout is the whole deep link request. The result is reported back directly, and
     * no login follows.
     */
    @Override
    public final void onComplete(boolean success) {
        DeepLinkActivity activity = this.activity;
        DiagLog.logAppended(new StringBuilder().append("Deep Link: logged out -> "),
                success ? "SUCCESS" : "ERROR", "DeepLinkActivity");
        if(success) {
            // Log out successful.
            activity.finishWithResult(true, "Logout success");
        }
        else {
            // Only a failed logout reports false.
            activity.finishWithResult(false, "Logout failed");
        }
    }
}
