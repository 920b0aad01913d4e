/*
 * On click, marks the trips tab as selected in the tab fragment, then starts the trips screen from
 * that fragment's activity.
 */
package app.ui;

import android.view.View;

import app.core.Section;

public class TripsClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public TripsClickListener(TabButtonsFragment tabButtonsFragment) {
        this.fragment = tabButtonsFragment;
    }

    public void onClick(View v) {
        fragment.selectTab(Section.TRIPS);
        app.util.AppUtils.startScreen(fragment.getActivity(), Section.TRIPS, false);
    }
}
