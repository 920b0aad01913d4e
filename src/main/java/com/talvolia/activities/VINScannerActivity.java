/*
 * Shows a VIN scanner, with a header and a scanner fragment in the middle layout. When the device
 * has a camera flash, the header carries a light icon instead of a plain back button. On such
 * devices loadData toggles the torch: it flips torchOn, swaps the icon and posts a runnable with
 * the new state through the scanner fragment.
 */
package com.talvolia.activities;

import android.content.pm.PackageManager;

import app.ui.HeaderFragment;
import app.ui.TorchToggleRunnable;
import app.ui.VinScannerFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;

import org.aaafoundation.fleet.R;

public class VINScannerActivity extends BaseTtActivity {
    public HeaderFragment headerFragment;
    /**
     * Starts false; each loadData call on a device with a flash flips it.
     */
    public boolean torchOn = false;
    public VinScannerFragment scannerFragment;
    
    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        // remove top layout elements
        topLayout.removeAllViews();

        // add to header
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // The flash check here and in loadData must agree, since loadData changes this
            // header's right icon.
            headerFragment = HeaderFragment.newInstanceWithIcon(getString(R.string.scan_a_vin), true, R.drawable.light_on);
        } else {
            headerFragment = HeaderFragment.newInstanceWithBackButton(getString(R.string.scan_a_vin), true);
        }
        addToHeader(headerFragment);

        // add scanner fragment to middle
        middleLayout.removeAllViews();
        scannerFragment = new VinScannerFragment();
        commitFragment(middleLayout.getId(), scannerFragment, null);
    }

    @Override
    public void refreshViews() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void loadData() {
        // Without a camera flash the call does nothing, and torchOn stays false.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            torchOn = !torchOn;
            headerFragment.setRightButtonIcon(torchOn ? R.drawable.light_off : R.drawable.light_on);
            // The new torch state goes to the scanner fragment through its postToActivity method.
            scannerFragment.postToActivity(new TorchToggleRunnable(scannerFragment, torchOn));
        }
    }
}
