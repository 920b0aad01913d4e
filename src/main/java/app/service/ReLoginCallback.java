/*
 * Handles the result of a session re-check. Success records the current wall-clock time in the
 * session manager's lastUpdate, and failure sends the user from the marker's activity to
 * ReLoginActivity.
 */
package app.service;

import android.content.Intent;

import app.fleet.ui.BaseTtActivity;
import app.network.core.ApiCallback;
import app.network.core.ApiError;

import com.talvolia.activities.ReLoginActivity;

import org.aaafoundation.fleet.R;

public class ReLoginCallback implements ApiCallback<Object> {
    public final SessionManager service;
    public final SessionManager.MarkerCallback holder;

    public ReLoginCallback(SessionManager service, SessionManager.MarkerCallback holder) {
        this.service = service;
        this.holder = holder;
    }

    @Override
    public void onFailure(ApiError error) {
        BaseTtActivity a = ((BaseTtActivity.LoginMarker) holder).activity;

        // Nothing happens unless the activity was created.
        if (a.created) {
            Intent intent = new Intent(a, ReLoginActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole task, so back cannot return to
            // the old screens; the stay animations and finish then close the current activity
            // without a visible transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            a.startActivity(intent);
            a.overridePendingTransition(R.anim.stay, R.anim.stay);
            a.finish();
        }
    }

    @Override
    public void onSuccess(Object response) {
        // remember the update time
        service.lastUpdate = System.currentTimeMillis();
    }
}
