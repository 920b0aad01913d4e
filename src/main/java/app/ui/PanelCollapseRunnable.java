/*
 * Runnable posted by ScheduleListFragment.animateHeight that animates the panel's height from
 * startHeight to endHeight over 100 ms through HeightAnimation, then notifies the owner when the
 * animation ends.
 */
package app.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;

public class PanelCollapseRunnable implements Runnable {

    public final ScheduleListFragment owner;
    public final ViewGroup.LayoutParams params;
    public final int startHeight;
    public final int endHeight;
    /**
     * Holds animateHeight's enabled value: true when the panel is hidden (end height 0) and then
     * also passed to notifyListener as its disabled flag.
     */
    public final boolean notifyOnEnd;

    public PanelCollapseRunnable(ScheduleListFragment owner, ViewGroup.LayoutParams params, int startHeight, int endHeight, boolean notifyOnEnd) {
        this.owner = owner;
        this.params = params;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.notifyOnEnd = notifyOnEnd;
    }

    @Override
    public void run() {
        Animation anim = new HeightAnimation(this);
        anim.setDuration(100);
        anim.setAnimationListener(new CollapseEndListener(this));

        // When showing the panel, the height is first set to 1 before the animation starts from
        // startHeight.
        if (!notifyOnEnd) {
            params.height = 1;
            owner.mainLayout.setLayoutParams(params);
        }

        owner.mainLayout.startAnimation(anim);
    }
}
