/*
 * Shows the user account screen: a header with a back button and an account fragment in the scroll
 * area. The whole layout is rebuilt on each resume by calling initWithServices again, which first
 * clears the header and scroll layouts so fragments do not pile up.
 */
package com.talvolia.activities;

import android.os.Bundle;

import app.ui.HeaderFragment;
import app.ui.UserAccountFragment;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.fleet.ui.BaseTtActivity;

import org.aaafoundation.fleet.R;

public class UserAccountActivity extends BaseTtActivity {
    public UserAccountFragment userAccountFragment;

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        SessionManager manager = (SessionManager) serviceLocator.getService(23);

        // remove top layout elements
        topLayout.removeAllViews();

        // add to header
        HeaderFragment headerFragment = HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.account), true);
        addToHeader(headerFragment);

        // clear scroll
        scrollLayout.removeAllViews();

        // add to scroll
        userAccountFragment = new UserAccountFragment();
        Bundle args = new Bundle();
        // The fragment is given an empty argument bundle.
        userAccountFragment.setArguments(args);
        addToScroll(userAccountFragment);
    }

    @Override
    public void refreshViews() {
        // A refresh closes the screen and slides it out to the right.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // rebuild the views on every resume
        initWithServices(getServiceLocator());
    }

    @Override
    public void loadData() {

    }
}
