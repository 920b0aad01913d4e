package app.ui;

import android.view.View;

import app.core.Section;

public class SettingsClickListener implements View.OnClickListener {

    public final TabButtonsFragment owner;

    public SettingsClickListener(TabButtonsFragment tabButtonsFragment){
        this.owner = tabButtonsFragment;
    }

    @Override
    public void onClick(View v) {
        // Marks the tab selected locally before passing the same section to AppUtils.startScreen.
        owner.selectTab(Section.SETTINGS);
        app.util.AppUtils.startScreen(owner.getActivity(), Section.SETTINGS, false);
    }
}
