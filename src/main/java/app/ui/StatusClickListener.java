package app.ui;

import android.view.View;

import app.core.Section;

public class StatusClickListener implements View.OnClickListener {
    public final TabButtonsFragment owner;

    public StatusClickListener(TabButtonsFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Selects the status tab before handing the section change to AppUtils.
        owner.selectTab(Section.STATUS);
        app.util.AppUtils.startScreen(owner.getActivity(), Section.STATUS, false);
    }
}
