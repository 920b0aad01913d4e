/*
 * Runnable that sets an info item fragment's title text to the given color resource. It does
 * nothing once the fragment has no activity or the activity's created flag is false, so a late run
 * touches no view.
 */
package app.ui;

import androidx.core.content.ContextCompat;

import app.fleet.ui.BaseTtActivity;

import com.talvolia.fragments.InfoItemTextFragment;

public class InfoTextColorUpdater implements Runnable {
    public final InfoItemTextFragment fragment;
    public final int colorRes;

    public InfoTextColorUpdater(InfoItemTextFragment fragment, int colorRes) {
        this.fragment = fragment;
        this.colorRes = colorRes;
    }

    @Override
    public void run() {
        BaseTtActivity activity = (BaseTtActivity) fragment.getActivity();
        if (activity == null || !activity.created) {
            return;
        }

        fragment.titleView.setTextColor(ContextCompat.getColor(activity, colorRes));
    }
}
