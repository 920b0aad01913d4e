/*
 * Runnable that animates the score fragment's main marker angle and two sub progress bars from
 * their current values to the given targets over 500 ms. Each step is written back into the
 * fragment's fields.
 */
package app.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimator implements Runnable {
    public final ScoreFragment fragment;
    public final float mainTarget;
    public final float sub1Target;
    public final float sub2Target;

    public ProgressAnimator(ScoreFragment fragment, float mainTarget, float sub1Target, float sub2Target) {
        this.fragment = fragment;
        this.mainTarget = mainTarget;
        this.sub1Target = sub1Target;
        this.sub2Target = sub2Target;
    }

    @Override
    public void run() {
        // Start values are read when run is called, not when the animator is built, so a new
        // animation picks up wherever an earlier one stopped.
        final float mainStart = fragment.mainAngle;
        final float sub1Start = fragment.sub1Value;
        final float sub2Start = fragment.sub2Value;

        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                float nextValue;
                if (mainStart != mainTarget) {
                    // Linear interpolation on the animation's time: start 10 and target 90 at time
                    // 0.5 give (90 - 10) * 0.5 + 10 = 50. Values already at their target are
                    // skipped.
                    nextValue = (mainTarget - mainStart) * interpolatedTime + mainStart;
                    fragment.mainAngle = nextValue;
                    fragment.positionMarker(nextValue);
                }

                if (sub1Start != sub1Target) {
                    nextValue = (sub1Target - sub1Start) * interpolatedTime + sub1Start;
                    fragment.sub1Value = nextValue;
                    // The cast drops the fraction, so 42.7 shows as 42.
                    fragment.sub1Progress.setProgress((int)nextValue);
                }

                if (sub2Start != sub2Target) {
                    nextValue = (sub2Target - sub2Start) * interpolatedTime + sub2Start;
                    fragment.sub2Value = nextValue;
                    fragment.sub2Progress.setProgress((int)nextValue);
                }
            }
        };

        a.setDuration(500);
        fragment.scoreLayout.startAnimation(a);
    }
}
