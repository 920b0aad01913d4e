/*
 * Full-screen login for re-login: a LoginFragment whose arguments set KeyRelogin to true fills the
 * full-screen layout.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.LoginFragment;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.fleet.ui.BaseTtActivity;

public class ReLoginActivity extends BaseTtActivity {

    @Override
    public void initWithServices(ServiceFactory services) {

        ThemeManager branding = (ThemeManager) getServiceLocator().getService(29);

        fullscreenLayout.removeAllViews();

        Fragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("KeyRelogin", true);
        loginFragment.setArguments(args);

        commitFragment(fullscreenLayout.getId(), loginFragment, null);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
    }

    /**
     * Empty override: the back key does nothing here, so the user cannot leave this screen with
     * it.
     */
    @Override
    public void onBackPressed() {
    }
}
