/*
 * Legal screen listing the privacy policy, the terms of use and a version row, each a
 * TextRowFragment whose id is its LegalItem ordinal. Taps come back through onSelected, which
 * opens a web view dialog for the two policy rows and counts taps on the version row. The tenth
 * and later taps open SettingsActivity unless the application's pendingStart flag is already set.
 */
package com.talvolia.activities;

import android.content.Intent;

import app.util.AppUtils;

import app.core.IntSelectionListener;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;
import app.ui.TextRowFragment;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.fleet.ui.BaseTtActivity;

import com.talvolia.common.BWApplication;

import org.aaafoundation.fleet.R;

public class LegalActivity extends BaseTtActivity implements IntSelectionListener {

    /**
     * Counts taps on the version row; reset to zero each time initWithServices builds the screen.
     */
    public int tapCount;
    public ThemeManager branding;

    /**
     * Row ids are these ordinals, and onSelected maps them back with values(). Reordering the
     * constants changes which row opens what: TOU is id 1, for example.
     */
    public enum LegalItem {
        PRIVACY, TOU, VERSION
    }

    @Override
    public void initWithServices(ServiceFactory services) {
        branding = (ThemeManager) getServiceLocator().getService(29);
        tapCount = 0;
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.legal), true));

        scrollLayout.removeAllViews();
        SubHeaderFragment subHeader = SubHeaderFragment.newBackgroundInstance(false);
        commitFragment(scrollLayout.getId(), subHeader, null);

        // Privacy
        LegalItem item = LegalItem.PRIVACY;
        TextRowFragment row = TextRowFragment.newInstance(item.ordinal(), getResources().getString(R.string.privacy_policy_menu), true);
        commitFragment(scrollLayout.getId(), row, null);
        DividerFragment divider = new DividerFragment();
        commitFragment(scrollLayout.getId(), divider, null);

        // TOU
        item = LegalItem.TOU;
        row = TextRowFragment.newInstance(item.ordinal(), getResources().getString(R.string.terms_of_use_menu), true);
        commitFragment(scrollLayout.getId(), row, null);
        divider = new DividerFragment();
        commitFragment(scrollLayout.getId(), divider, null);

        subHeader = SubHeaderFragment.newBackgroundInstance(false);
        commitFragment(scrollLayout.getId(), subHeader, null);

        // Version
        item = LegalItem.VERSION;
        row = TextRowFragment.newInstanceWithOptions(item.ordinal(), getResources().getString(R.string.version),
                false, R.color.black, false,
                  "", 0, R.dimen.view_size_15_dip,
                R.dimen.view_size_15_dip, "16.0.21021600.278 (278)", R.color.gray, false, true);
        commitFragment(scrollLayout.getId(), row, null);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
        // Refreshing this screen means leaving it: back navigation, then the slide animation pair
        // in place of the default transition.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onSelected(int id) {
        // An id outside 0 to 2 would throw ArrayIndexOutOfBoundsException here.
        LegalItem item = LegalItem.values()[id];

        switch (item) {
            case PRIVACY:
                AppUtils.showWebViewDialog(this, getResources().getString(R.string.privacy_policy_menu), branding.privacyUrl);
                break;
            case TOU:
                AppUtils.showWebViewDialog(this, getResources().getString(R.string.terms_of_use_menu), branding.termsUrl);
                break;
            case VERSION:
                tapCount++;
                // Taps 1 to 9 only count. From the tenth on, SettingsActivity opens if
                // pendingStart is false. Setting pendingStart first keeps later taps from opening
                // it again while the flag stays set, and tapCount is not reset here.
                if (tapCount >= 10 && !((BWApplication) getApplication()).pendingStart) {
                    ((BWApplication) getApplication()).pendingStart = true;
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                }
                break;
        }
    }
}
