/*
 * Profile screen with a back-button header, the profile request fragment in the middle and an
 * empty bottom bar.
 */
package com.talvolia.activities;

import app.ui.HeaderFragment;
import app.ui.ProfileRequestFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;

import org.aaafoundation.fleet.R;

public class ProfileActivity extends BaseTtActivity {

    @Override
    public void initWithServices(ServiceFactory services) {
        topLayout.removeAllViews();

        // Add toolbar
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.Profile), true));

        middleLayout.removeAllViews();
        ProfileRequestFragment profileFragment = new ProfileRequestFragment();
        commitFragment(middleLayout.getId(), profileFragment, null);

        bottomLayout.removeAllViews();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
        // Refresh leaves the screen: it goes back through the superclass handler and plays the
        // slide animation pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments () {
        super.onResumeFragments();
    }
}
