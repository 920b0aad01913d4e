/*
 * Reacts to the token service outcome on the Vinli screen, always through runIfAlive and always
 * dismissing the progress first. On failure it clears scrollLayout and commits a new
 * VinliLoginFragment, with an empty argument bundle, into it. On success it refreshes the views.
 */
package app.fleet.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvolia.activities.VinliActivity;
import app.ui.VinliLoginFragment;
import app.network.core.ApiError;
import app.service.VinliTokenService;

public class VinliCallback implements VinliTokenService.VinliCallback {
    public final VinliActivity activity;

    public VinliCallback(VinliActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final ApiError error) {
        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();

                BaseTtActivity a1 = activity;

                a1.scrollLayout.removeAllViews();
                Fragment loginFragment = new VinliLoginFragment();
                loginFragment.setArguments(new Bundle());
                a1.commitFragment(a1.scrollLayout.getId(), loginFragment, null);
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                activity.refreshViews();
            }
        });
    }
}
