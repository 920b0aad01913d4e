/*
 * On click, marks the jobs tab as selected in the tab fragment, then starts the jobs screen from
 * that fragment's activity.
 */
package app.ui;

import android.view.View;

import app.core.Section;

public class JobsClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public JobsClickListener(TabButtonsFragment tabButtonsFragment) {
        this.fragment = tabButtonsFragment;
    }

    public void onClick(View v) {
        fragment.selectTab(Section.JOBS);
        app.util.AppUtils.startScreen(fragment.getActivity(), Section.JOBS, false);
    }
}
