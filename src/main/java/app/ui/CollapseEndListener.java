/*
 * Animation listener that, when a schedule panel height animation ends, tells the owning fragment
 * to notify its page listener, passing the runnable's notifyOnEnd flag as the disabled state.
 */
package app.ui;

import android.view.animation.Animation;

public class CollapseEndListener implements Animation.AnimationListener {

    public final PanelCollapseRunnable panel;

    public CollapseEndListener(PanelCollapseRunnable panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.owner.notifyListener(panel.notifyOnEnd);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
