/*
 * Copies each animation frame's value into the search panel's alpha. The animator must produce
 * float values, because the value is cast to float.
 */
package app.journey.ui;

import android.animation.ValueAnimator;

public class PlannerFadeListener implements ValueAnimator.AnimatorUpdateListener {

    public final AddJourneyFragment fragment;

    public PlannerFadeListener(AddJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        fragment.searchLayout.setAlpha(value);
    }
}
