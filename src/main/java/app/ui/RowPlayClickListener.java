/*
 * Toggles route playback for a trip card row. A click stops a running RouteAnimator. Otherwise it
 * marks the play button selected and sets the animator's onComplete to clear that state. When the
 * route is ready, it starts playback by posting the animator's first step on its handler.
 */
package app.ui;

import android.view.View;

import app.core.RouteAnimator;

public class RowPlayClickListener implements View.OnClickListener {
    public final TripCardAdapter.ViewHolder holder;

    public RowPlayClickListener(TripCardAdapter tripCardAdapter, TripCardAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        RouteAnimator animator = holder.mapOverlay;
        // Rows without a map overlay ignore the click.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.stopAnimation();
            }
            else {
                holder.playButton.setSelected(true);
                Runnable handler = new Runnable() {
                    public void run() {
                        holder.playButton.setSelected(false);
                    }
                };
                if (animator.routeReady && !animator.isRunning()) {
                    // The running flag is set under the animator's own lock before the first step
                    // is posted.
                    synchronized(animator) {
                        animator.running = true;
                    }
                    animator.onComplete = handler;
                    animator.handler.post(animator.animationStep);
                }
            }
        }
    }
}
