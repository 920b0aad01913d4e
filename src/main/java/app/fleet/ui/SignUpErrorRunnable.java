/*
 * Ends a failed sign-up or login: dismisses the progress indicator and shows an OK dialog titled
 * something_went_wrong with the given message and no click listener.
 */
package app.fleet.ui;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.util.AppUtils;

import org.aaafoundation.fleet.R;

public class SignUpErrorRunnable implements Runnable {
    public final SignUpOrLoginActivity activity;
    public final String message;

    public SignUpErrorRunnable(SignUpOrLoginActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        this.activity.dismissProgress();
        AppUtils.showOkDialog(this.activity, this.activity.getResources().getString(R.string.something_went_wrong), this.message, null);
    }
}
