/*
 * Removes a pending WebViewFragment from its activity when a dialog is dismissed. The activity is
 * held through a WeakReference, so the listener does not keep it alive.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.WebViewFragment;

import java.lang.ref.WeakReference;

public final class FragmentDismissListener implements DialogInterface.OnDismissListener {
    public final WeakReference fragmentRef;
    public final WebViewFragment pendingFragment;

    public FragmentDismissListener(WeakReference fragmentRef, WebViewFragment pendingFragment) {
        this.fragmentRef = fragmentRef;
        this.pendingFragment = pendingFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FragmentActivity fragmentActivity = (FragmentActivity) fragmentRef.get();
        // If the activity was already collected, there is nothing to remove the fragment from.
        if (fragmentActivity == null) {
            return;
        }

        FragmentManager wpFragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragTrans = wpFragmentManager.beginTransaction();
        fragTrans.remove(pendingFragment) ;
        fragTrans.commit();
        // Executing pending transactions applies the removal at once, instead of on a later
        // main-loop pass.
        wpFragmentManager.executePendingTransactions();
    }
}
