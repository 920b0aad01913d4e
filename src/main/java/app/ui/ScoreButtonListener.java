/*
 * Handles a tap on the score button: it marks the score tab as selected in the tab fragment, then
 * opens the score screen from that fragment's activity.
 */
package app.ui;

import android.view.View;

import app.core.Section;
import app.util.AppUtils;

public class ScoreButtonListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public ScoreButtonListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectTab(Section.SCORE);
        AppUtils.startScreen(fragment.getActivity(), Section.SCORE, false);
    }
}
