/*
 * When run, replaces a template list's contents with new items, redraws the whole list, hides the
 * loading indicator and shows the list. It warns the user when no items arrived.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class ListRefreshTask implements Runnable {
    public final ParentHolderListener fragment;
    public final ArrayList items;

    public ListRefreshTask(ParentHolderListener fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        // Clearing and refilling keeps the same templates list object instead of assigning a new
        // one.
        fragment.owner.templates.clear();
        fragment.owner.templates.addAll(items);
        fragment.owner.adapter.notifyDataSetChanged();

        fragment.owner.loadingIndicator.setVisibility(View.GONE);
        fragment.owner.recyclerView.setVisibility(View.VISIBLE);

        if (fragment.owner.templates.size() == 0) {
            Toast toast = Toast.makeText(fragment.owner.getActivity(), fragment.owner.getText(R.string.Nothing_to_display), Toast.LENGTH_LONG);
            // Centered, then moved 100 pixels down.
            toast.setGravity(Gravity.CENTER, 0, 100);
            toast.show();
        }
    }
}
