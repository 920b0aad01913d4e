/*
 * Puts a list of search results into an AddVehicleToJobFragment. It replaces the adapter contents,
 * scrolls to the top, hides the loading indicator and shows the list.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

public class ListUpdateRunnable implements Runnable {

    public final SearchResultCallback outer;
    public final ArrayList list;

    public ListUpdateRunnable(SearchResultCallback outer, ArrayList list) {
        this.outer = outer;
        this.list = list;
    }

    @Override public void run() {
        AddVehicleToJobFragment fragment = (AddVehicleToJobFragment) outer.searchTask.fragmentRef.get();
        // The fragment is reached through the search task's weak reference, so results that arrive
        // after it is gone are dropped.
        if (fragment == null) return;

        fragment.adapter.clear();
        fragment.adapter.addAll(list);
        fragment.listView.setSelection(0);
        fragment.loadingIndicator.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
