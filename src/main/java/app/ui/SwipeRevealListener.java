/*
 * Lets a job list row be dragged sideways by touch, and turns a drag past a third of the row width
 * into a progress change for the job. onTouch drives a small state machine: a down records the
 * start point, and a move of more than 10 dp starts swiping and stops parents from intercepting.
 * Up or cancel calls settle, which animates the row back to rest or to a quarter-width anchor,
 * while a plain tap opens the job detail. Subclasses are told when each side's revealed state
 * flips, and several paths cast this to SwipeColorListener.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.TrigLookup;

import com.talvolia.datamodel.BWJob;

import java.lang.ref.WeakReference;

/**
 * Provides scroll / swipe reveal functionality
 */
public abstract class SwipeRevealListener implements View.OnTouchListener {

    /**
     * These flags only decide whether settle may rest at an anchor; dragging and the threshold
     * actions work in both directions either way.
     */
    public boolean allowSwipeRight;
    public boolean allowSwipeLeft;

    /**
     * none is idle, swiping is mid-drag, and anchor means the row rests at a quarter-width offset
     * after settle.
     */
    public SwipeState state = SwipeState.none;
    /**
     * The X of the last down event that arrived while idle or anchored, in the view's own
     * coordinates. Moves are measured from it.
     */
    public float downX;

    // Keeps track of whether each side is revealed
    public boolean leftRevealed;
    public boolean rightRevealed;

    /**
     * Display density, used for the 10 dp drag start distance and for the animation duration.
     */
    public float density;

    /**
     * Taken from the first view that receives a down event and never replaced afterwards.
     */
    public WeakReference<View> targetView;

    public SwipeRevealListener(Context context, boolean allowSwipeRight, boolean allowSwipeLeft){
        this.allowSwipeRight = allowSwipeRight;
        this.allowSwipeLeft = allowSwipeLeft;
        this.density = context.getResources().getDisplayMetrics().density;
        leftRevealed = false;
        rightRevealed = false;
    }

    /**
     * Called when the left threshold state changes during a drag, and with false at the start of
     * every settle.
     */
    public abstract void onLeftRevealChanged(boolean revealed);

    public abstract void onRightRevealChanged(boolean revealed);

    /**
     * Passing false stops every ancestor from intercepting touches and disables any ancestor whose
     * class is exactly SwipeRefreshLayout; true undoes both. Subclasses of SwipeRefreshLayout are
     * not matched.
     */
    public final void blockParentTouch(View view, boolean state){
        ViewParent parent = view.getParent();
        while(parent != null){
            parent.requestDisallowInterceptTouchEvent(!state);
            if(parent.getClass() == SwipeRefreshLayout.class){
                ((SwipeRefreshLayout) parent).setEnabled(state);
            }
            parent = parent.getParent();
        }
    }

    /**
     * True when the row is dragged left by more than a third of its width. For a width of 300,
     * that means a translation below -100.
     */
    public final boolean isPastLeftThreshold(){
        View view = targetView.get();
        float translationX = view.getTranslationX();
        float width = view.getWidth();
        return (translationX < 0 && translationX < -width / 3);
    }

    public final boolean isPastRightThreshold(){
        View view = targetView.get();
        float translationX = view.getTranslationX();
        float width = view.getWidth();
        return (translationX > 0 && translationX > (width / 3));
    }

    /**
     * Picks where the row should come to rest and animates it there, and cancel forces a return to
     * 0. For a 400 wide row dragged right, 80 returns to 0. At 120 the row rests at the 100 anchor
     * if right swipes are allowed. At 150 it passes the 133.3 threshold, the job moves to its next
     * progress and the row returns to 0.
     */
    public final void settle(boolean cancel){
        final View target = targetView.get();
        if(target == null) return;
        final float startX = target.getTranslationX();
        final float width = target.getWidth();

        float destination = 0.0f;
        if(!cancel){
            if(startX > 0.0f) {
                float anchor = width / 4;
                if (allowSwipeRight && startX > anchor) {
                    destination = anchor;
                }

                if(isPastRightThreshold()){
                    // Assumes the concrete listener is a SwipeColorListener; any other subclass
                    // throws ClassCastException here.
                    SwipeColorListener listener = (SwipeColorListener) this;
                    app.log.DiagLog.j("onSwipeRightToLeft: ").append((Object) listener.jobViewHolder.titleText.getText()).toString();
                    JobListAdapter.ViewHolder holder = listener.jobViewHolder;
                    BWJob job = holder.job;
                    if (job != null) {
                        JobListAdapter.changeProgress(listener.jobCard, holder, job, job.getNextProgress());
                    }
                    destination = 0;
                }
            } else {
                // Equals -width/4, so a 400 wide row anchors at -100. A startX of exactly 0 also
                // takes this branch and, matching neither test, returns to 0.
                float anchor = (3 * width / 4) - width;
                if (allowSwipeLeft && startX < anchor){
                    destination = anchor;
                }

                if(isPastLeftThreshold()){
                    SwipeColorListener listener = (SwipeColorListener) this;
                    app.log.DiagLog.j("onSwipeLeftToRight: ").append((Object) listener.jobViewHolder.titleText.getText()).toString();
                    JobListAdapter.ViewHolder holder = listener.jobViewHolder;
                    BWJob job = holder.job;
                    if (job != null) {
                        JobListAdapter.changeProgress(listener.jobCard, holder, job, job.getPreviousProgress());
                    }
                    destination = 0;
                }
            }
        }

        // Both sides are reported hidden before the animation, whatever the destination.
        onLeftRevealChanged(false);
        onRightRevealChanged(false);

        final float destination1 = destination;
        Animation anim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Sine ease-out over a quarter period, read from the lookup table
                float offset = TrigLookup.sinTable[(int) (interpolatedTime * 3.1415927F / 2.0F * TrigLookup.radiansScale)
                        & TrigLookup.mask];

                // Each frame moves from startX toward destination1 by the eased fraction. Both
                // ends are fixed when settle is called, not read again during the animation.
                target.setTranslationX(startX + ((destination1 - startX) * offset));
            }
        };

        // Returning to 0 leaves the listener idle. Stopping at an anchor leaves it anchored, so
        // the next tap settles the row back.
        if(destination == 0){
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setTranslationX(destination1);
                    state = SwipeState.none;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setTranslationX(destination1);
                    state = SwipeState.anchor;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // The duration is the distance times density divided by 8; 100 pixels at density 2 gives
        // 200 / 8 = 25 ms.
        float maxDistance = Math.abs(destination - startX);
        float currentDistance = maxDistance * density;
        float maxDPS = 8.0f;
        anim.setDuration((long)(currentDistance / maxDPS));
        target.startAnimation(anim);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        final int action = event.getActionMasked();
        switch(action){
            case MotionEvent.ACTION_DOWN: {
                // A down that arrives mid-swipe keeps the earlier start point.
                if(state == SwipeState.none || state == SwipeState.anchor){
                    downX = event.getX();
                }

                if(targetView == null){
                    targetView = new WeakReference<View>(v);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float translationX = event.getX() - downX;

                // If swipe hasn't started but has moved enough to begin (in either direction)
                if(state == SwipeState.none || state == SwipeState.anchor){

                    // The drag starts only after a move of more than 10 dp either way. Smaller
                    // moves still count as a tap on release.
                    if(translationX > 10 * density || translationX < -10 * density){
                        state = SwipeState.swiping;

                        blockParentTouch(v, false);
                    }

                }

                if(state == SwipeState.swiping) {
                    View view = targetView.get();
                    if (view == null) break;
                    float width = view.getWidth();
                    // The finger offset is added to the row's current translation. Moves past
                    // three quarters of the width in either direction are dropped without moving
                    // the row; for width 400 the limits are 300 and -300.
                    translationX += view.getTranslationX();

                    if (translationX > 0) {
                        if (translationX > (width * 3 / 4)) {
                            break;
                        }
                    } else if (translationX < 0) {
                        if (translationX < ((width / 4) - width)) {
                            break;
                        }
                    }

                    view.setTranslationX(translationX);

                    // Subclasses are called only when a side's threshold state actually flips.
                    boolean left = isPastLeftThreshold();
                    if(leftRevealed != left){
                        leftRevealed = left;
                        onLeftRevealChanged(left);
                    }

                    boolean right = isPastRightThreshold();
                    if(rightRevealed != right){
                        rightRevealed = right;
                        onRightRevealChanged(right);
                    }

                }

                break;
            }
            case MotionEvent.ACTION_UP:{
                // No drag started, so the touch is treated as a click that opens the job detail.
                // This path also casts to SwipeColorListener.
                if(state == SwipeState.none) {
                    SwipeColorListener listener = (SwipeColorListener) this;
                    app.log.DiagLog.j("onClick: ").append((Object) listener.jobViewHolder.titleText.getText()).toString();
                    JobListAdapter.openJobDetail(listener.jobCard, listener.jobViewHolder);
                } else if (state == SwipeState.anchor) {
                    // A release while anchored sends the row back to 0 instead of acting on it.
                    settle(true);
                } else if (state == SwipeState.swiping) {
                    settle(false);
                }

                // Parents get touch handling back after every release.
                blockParentTouch(v, true);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {

                settle(true);

                blockParentTouch(v, true);
                break;
            }

            default: {
                // Other actions, such as extra pointers going down, are not consumed.
                result = false;
            }
        }

        return result;
    }

    public enum SwipeState {
        none,
        swiping,
        anchor
    }
}
