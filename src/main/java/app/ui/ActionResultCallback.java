/*
 * Relays the outcome of a SessionManager identity request back to a UserAccountFragment. Each
 * outcome is posted to the activity with postToActivity, and the progress dialog is dismissed
 * first. On success the hosting activity, cast to BaseTtActivity, refreshes its views. On failure
 * an OK dialog shows a generic try-again message and closes itself when tapped.
 */
package app.ui;

import android.content.DialogInterface;

import app.fleet.ui.BaseTtActivity;
import app.service.SessionManager;
import app.network.core.ApiError;

import org.aaafoundation.fleet.R;

public class ActionResultCallback implements SessionManager.IdentityCallback {
    public final UserAccountFragment fragment;

    public ActionResultCallback(UserAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.postToActivity(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                ((BaseTtActivity) fragment.getActivity()).refreshViews();
            }
        });
    }

    @Override
    public void onFail(ApiError error) {
        fragment.postToActivity(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // The ApiError is not read, so every failure shows the same error title and
                // message.
                app.util.AppUtils.showOkDialog(fragment.getActivity(),
                        fragment.getResources().getString(R.string.error),
                        fragment.getResources().getString(R.string.plz_try_again_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }
}
