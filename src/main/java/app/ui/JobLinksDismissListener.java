/*
 * Dialog dismiss listener that removes the given template list fragment through the job links
 * fragment's parent fragment manager and clears that fragment's loading dialog reference. Nothing
 * happens if the job links fragment is already gone.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.fragments.JobLinksFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

public class JobLinksDismissListener implements DialogInterface.OnDismissListener {

    public final WeakReference fragmentRef;
    public final TemplateListFragment dismissFragment;

    public JobLinksDismissListener(JobLinksFragment jobLinksFragment, WeakReference weakRef, TemplateListFragment dismissFragment) {
        this.fragmentRef = weakRef;
        this.dismissFragment = dismissFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a weak reference is held, so the dialog does not keep the fragment alive; get()
        // returns null once it has been collected.
        JobLinksFragment fragment = (JobLinksFragment)fragmentRef.get();
        if (fragment == null) {
            return;
        }

        FragmentManager fm = fragment.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(dismissFragment);
        ft.commit();
        // Running the pending transactions removes the fragment now instead of on a later pass.
        fm.executePendingTransactions();

        fragment.loadingDialog = null;
    }
}
