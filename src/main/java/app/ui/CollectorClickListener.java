package app.ui;

import android.view.View;

import app.core.Section;

public class CollectorClickListener implements View.OnClickListener {

    public final TabButtonsFragment owner;

    public CollectorClickListener(TabButtonsFragment tabButtonsFragment){
        this.owner = tabButtonsFragment;
    }

    @Override
    public void onClick(View v) {
        // Marks the tab selected locally before passing the same section to b.z.g_2.a.
        owner.selectTab(Section.COLLECTOR);
        b.z.g_2.a(owner.getActivity(), Section.COLLECTOR, false);
    }
}
