/*
 * Click handler that marks the messages tab as selected in the tab fragment, then starts the
 * messages screen through AppUtils.startScreen.
 */
package app.ui;

import android.view.View;

import app.core.Section;

public class MessagesClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;
    public MessagesClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectTab(Section.MESSAGES);
        app.util.AppUtils.startScreen(fragment.getActivity(), Section.MESSAGES, false);
    } 
}
