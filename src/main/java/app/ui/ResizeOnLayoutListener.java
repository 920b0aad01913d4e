/*
 * One-shot layout listener that sets a view's height to half the screen height once the view has
 * been laid out.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.talvolia.fragments.JobLinksFragment;

public class ResizeOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final JobLinksFragment fragment;
    public final View view;

    public ResizeOnLayoutListener(JobLinksFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // It removes itself first, because the height change below causes another layout pass that
        // would otherwise call it again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        View fragmentView = view;

        // resize the view to half of the screen height
        int screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
        // Example: a display 1920 pixels high gives Math.round(960.0) = 960, and one 1921 pixels
        // high gives 960.5, which rounds to 961.
        int resizeHeight = Math.round(screenHeight * 0.5F);
        android.view.ViewGroup.LayoutParams params = fragmentView.getLayoutParams();
        params.height = resizeHeight;
        fragmentView.setLayoutParams(params);
    }
}
