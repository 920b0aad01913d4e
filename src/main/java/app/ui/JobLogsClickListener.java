/*
 * Click handler that marks the job logs tab as selected in the tab fragment, then starts the job
 * logs screen through AppUtils.startScreen.
 */
package app.ui;

import android.view.View;

import app.core.Section;

public class JobLogsClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;
    public JobLogsClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectTab(Section.JOBLOGS);
        app.util.AppUtils.startScreen(fragment.getActivity(), Section.JOBLOGS, false);
    }
}
