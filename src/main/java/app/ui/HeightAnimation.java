/*
 * Animation that moves the schedule panel's layout height in a straight line from the runnable's
 * start height to its end height, reapplying the shared params on every frame.
 */
package app.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    public final PanelCollapseRunnable panel;

    public HeightAnimation(PanelCollapseRunnable panel) {
        this.panel = panel;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = panel.params;
        // The int cast truncates; with start 0 and end 75, time 0.4 gives 30 and time 1 gives 75.
        params.height = (int)(interpolatedTime * (panel.endHeight - panel.startHeight) + panel.startHeight);
        panel.owner.mainLayout.setLayoutParams(params);
    }
}
