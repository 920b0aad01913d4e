package com.talvolia.activities;

import android.content.Intent;

import app.base.BaseSettings;
import app.core.Section;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.JobLogsFragment;
import app.ui.TabButtonsFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;

import java.util.Objects;

import org.aaafoundation.fleet.R;

/**
 * Job logs screen. Every init empties each container before committing fresh fragments.
 */
public class JobLogsActivity extends BaseTtActivity {

    @Override
    public void initWithServices(ServiceFactory services) {
        state = Section.JOBLOGS;
        // Emptying first stops a repeated init from stacking a second log list into the same
        // container.
        middleLayout.removeAllViews();

        JobLogsFragment jobLogsFragment = new JobLogsFragment();
        commitFragment(middleLayout.getId(), jobLogsFragment, null);

        // Add toolbar
        addToHeader(HeaderFragment.newInstance(getResources().getString(R.string.Community)));

        // bottom buttons
        bottomLayout.removeAllViews();
        // The divider is committed before the tab buttons, so it comes first in the bottom
        // container.
        DividerFragment divider = new DividerFragment();
        commitFragment(bottomLayout.getId(), divider, null);

        TabButtonsFragment tab = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), tab, null);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
    }

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Throws NullPointerException if the locator returns null for this slot, before the base
        // class sees the result.
        BaseSettings userSettings = (BaseSettings) getServiceLocator().getService(30);

        Objects.requireNonNull(userSettings);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResumeFragments () {
        super.onResumeFragments();
    }
}
