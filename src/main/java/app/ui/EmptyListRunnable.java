package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class EmptyListRunnable implements Runnable {
    public final ParentHolderListener listener;

    public EmptyListRunnable(ParentHolderListener parentHolderListener) {
        listener = parentHolderListener;
    }

    /**
     * The items are cleared and the adapter notified before the list is hidden, so no stale rows
     * remain. Then the loading indicator is hidden and a toast is shown.
     */
    public void run() {
        listener.owner.templates.clear();
        listener.owner.adapter.notifyDataSetChanged();
        listener.owner.recyclerView.setVisibility(View.GONE);
        listener.owner.loadingIndicator.setVisibility(View.GONE);
        Toast toast = Toast.makeText(listener.owner.getActivity(), listener.owner.getText(R.string.Nothing_to_display), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
