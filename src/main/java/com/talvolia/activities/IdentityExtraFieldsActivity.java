/*
 * Hosts IdentityFieldsFragment in one of two modes, chosen by the "KeyDisplayFromLaunch" extra.
 * Opened from launch, it has the landing background and no header; otherwise it shows a
 * back-button header. The same flag is passed on to the fragment, and it also decides what back
 * navigation does.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;

import app.service.ServiceFactory;
import app.service.ThemeManager;

import app.ui.HeaderFragment;
import app.ui.IdentityFieldsFragment;

import org.aaafoundation.fleet.R;

public class IdentityExtraFieldsActivity extends BaseTtActivity
{

    /**
     * Stays false when the intent has no extras or lacks the key.
     */
    public boolean displayFromLaunch = false;
    public ThemeManager appConfig;

    @Override public void initWithServices(ServiceFactory serviceLocator)
    {
        Bundle b = getIntent().getExtras();
        if (b != null)
            displayFromLaunch = b.getBoolean("KeyDisplayFromLaunch", false);

        topLayout.removeAllViews();

        if (displayFromLaunch)
        {
            Window window = getWindow();
            // The theme manager is fetched only when appConfig is still null.
            if (appConfig == null)
                appConfig = (ThemeManager)ServiceFactory.getInstance(getApplicationContext()).getService(29);
            window.setBackgroundDrawable(appConfig.landingBackgroundDrawable);
        }
        else
            addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.extra_info), true));

        middleLayout.removeAllViews();

        Fragment fieldsFragment = new IdentityFieldsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("KeyDisplayFromLaunch", displayFromLaunch);
        fieldsFragment.setArguments(arguments);
        commitFragment(middleLayout.getId(), fieldsFragment, null);
    }

    @Override public void loadData()
    {

    }

    @Override public void refreshViews()
    {
        onBackPressed();
    }

    /**
     * Does nothing while paused. In normal mode it goes back with a slide animation. In launch
     * mode it brings LauncherActivity to the top and finishes this activity: CLEAR_TOP removes
     * activities above an existing instance, and SINGLE_TOP reuses that instance.
     */
    @Override public void onBackPressed()
    {
        if (!paused)
        {
            if (!displayFromLaunch)
            {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
            else
            {
                final Intent intent = new Intent(this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.stay, R.anim.stay);
                finish();
            }
        }
    }
}
