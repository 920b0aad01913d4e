/*
 * Reacts to the engine start for a deep link login. On success it may first request the
 * phone-state permission, and goes on to the activity recognition check only when no request was
 * just made. On failure it finishes the deep link activity with a negative result. The activity's
 * resultPending flag guards the request, so while it is true no second request is raised.
 */
package app.fleet.ui;

import android.Manifest;
import android.content.pm.PackageManager;

import app.util.AppUtils;

import com.talvolia.activities.DeepLinkActivity;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

/**
 * Engine start listener for the Deep Link login
 */
public class DeepLinkEngineListener implements CompletionListener
{
    public final DeepLinkActivity activity;

    public DeepLinkEngineListener(DeepLinkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void OnSuccess()
    {
        DeepLinkActivity activity = this.activity;

        // Stopping here avoids moving on to activity recognition while the permission dialog is
        // pending.
        if (checkReadPhoneStatePermission(activity)) {
            // a permission request is now pending
            return;
        }
        activity.checkActivityRecognition();
    }

    @Override
    public void OnFail(int err, String msg) {
        Diag.d("DeepLinkActivity", "Failed to start the Engine");
        DeepLinkActivity.finishActivityWithResult(activity, false, "Engine failed to start");
    }

    /**
     * @return true when the permission has just been requested
     */
    private boolean checkReadPhoneStatePermission(DeepLinkActivity activity)
    {
        Diag.d("DeepLinkActivity", "checkReadPhoneStatePermission");

        // check whether the app config is requesting this permission or not
        boolean phone = AppUtils.getMetaBoolean(activity,
                "read.phone.state.permission.request", false);
        // A request happens only when the metadata flag is true (default false) and the permission
        // is not yet granted.
        if (phone) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Diag.d("DeepLinkActivity", "checkReadPhoneStatePermission not granted");
                // resultPending is set before requesting, so a later call while it is still true
                // only logs and returns false.
                if (!activity.resultPending) {
                    activity.resultPending = true;
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            1029);
                    return true;
                }
                else {
                    Diag.d("DeepLinkActivity", "checkReadPhoneStatePermission already requested");
                }
            }
            else {
                Diag.d("DeepLinkActivity", "checkReadPhoneStatePermission granted");
            }
        }
        else {
            Diag.d("DeepLinkActivity", "checkReadPhoneStatePermission not needed");
        }
        // Every path except a fresh request returns false, letting OnSuccess continue.
        return false;
    }

}
