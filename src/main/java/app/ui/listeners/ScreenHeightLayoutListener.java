/*
 * Once the view has been laid out, sets its height to 65 percent of the screen height in pixels.
 */
package app.ui.listeners;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

public final class ScreenHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final FragmentActivity fragment;

    public ScreenHeightLayoutListener(View view, FragmentActivity fullScreenMapFragment) {
        this.view = view;
        this.fragment = fullScreenMapFragment;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this run only once; setting the layout params triggers another
        // layout pass that would otherwise call it again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        DisplayMetrics displayMetrics = fragment.getResources().getDisplayMetrics();
        final float desiredPercentage = 0.65F;
        // Example: a display height of 2000 pixels gives 1300 pixels.
        int desiredHeight = Math.round(displayMetrics.heightPixels * desiredPercentage);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = desiredHeight;
        view.setLayoutParams(layoutParams);
    }
}
