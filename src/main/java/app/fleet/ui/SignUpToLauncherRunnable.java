/*
 * Moves from SignUpOrLoginActivity to LauncherActivity. It dismisses the progress indicator,
 * starts the launcher with added intent flags given as a number, applies the stay animation for
 * both directions, and finishes the sign-up screen.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SignUpOrLoginActivity;

import org.aaafoundation.fleet.R;

public class SignUpToLauncherRunnable implements Runnable {
    public final SignUpOrLoginActivity activity;

    public SignUpToLauncherRunnable(SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.dismissProgress();
        Intent intent = new Intent(this.activity, LauncherActivity.class);
        intent.addFlags(0x24000000);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        this.activity.finish();
    }
}
