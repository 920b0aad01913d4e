/*
 * Clears the sign-up screen's dialog field when a dialog is dismissed, reaching the activity
 * through a weak reference so the listener does not keep it alive.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import com.talvolia.activities.SignUpOrLoginActivity;

import java.lang.ref.WeakReference;

public class SignUpDismissListener implements DialogInterface.OnDismissListener
{
    /**
     * Raw WeakReference whose target is cast to SignUpOrLoginActivity on use; the activity
     * constructor argument is not stored.
     */
    public final WeakReference ref;

    public SignUpDismissListener(SignUpOrLoginActivity activity,
                                 WeakReference ref)
    {
        this.ref = ref;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        SignUpOrLoginActivity activity = (SignUpOrLoginActivity)ref.get();
        // Nothing is done once the activity has been collected.
        if (activity == null) {
            return;
        }

        // this dialog is no longer valid
        activity.dialog = null;
    }

}
