/*
 * Clears the add-vehicle fragment's result list, hides its loading indicator and shows the list
 * view. It reaches the fragment through the search task's weak reference and does nothing if the
 * fragment is gone.
 */
package app.ui;

import android.view.View;

public class ResultResetRunnable implements Runnable {
    public final SearchResultCallback holderRef;

    public ResultResetRunnable(SearchResultCallback holderRef) {
        this.holderRef = holderRef;
    }

    @Override
    public void run() {
        AddVehicleToJobFragment fragment = (AddVehicleToJobFragment)holderRef.searchTask.fragmentRef.get();
        if (fragment == null) {
            return;
        }

        // clear the list view
        fragment.adapter.clear();
        fragment.loadingIndicator.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
