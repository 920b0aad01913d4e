/*
 * Recolors a job card's swipe option labels while a swipe is in progress. SwipeRevealListener
 * reports whether releasing at that moment would trigger the swipe. The label turns accent1 when
 * it would and black when it would not.
 */
package app.ui;

import android.content.Context;

import org.aaafoundation.fleet.R;

import androidx.core.content.ContextCompat;
import app.log.DiagLog;

public class SwipeColorListener extends SwipeRevealListener
{
    public final JobListAdapter jobCard;
    public final JobListAdapter.ViewHolder jobViewHolder;

    public SwipeColorListener( JobListAdapter adapter, Context context
                                      , boolean leftToRight
                                      , boolean rightToLeft
                                      , JobListAdapter.ViewHolder holder) {
        super( context, leftToRight, rightToLeft );
        this.jobCard = adapter;
        this.jobViewHolder = holder;
    }

    @Override
    public void onLeftRevealChanged( boolean willTriggerSwipeLeftToRightIfReleased ) {
        DiagLog.newBuilder("willTriggerSwipeLeftToRightIfReleased: ").append(jobViewHolder.titleText.getText()).toString();
        // A left-to-right reveal recolors the end option text, not the start one; the color is
        // resolved through the adapter's context.
        jobViewHolder.endOptionText.setTextColor(ContextCompat.getColor(jobCard.getContext(),
                willTriggerSwipeLeftToRightIfReleased ? R.color.accent1 : R.color.black));
    }

    @Override
    public void onRightRevealChanged( boolean willTriggerSwipeRightToLeftIfReleased ) {
      DiagLog.newBuilder("willTriggerSwipeRightToLeftIfReleased: ").append(jobViewHolder.titleText.getText()).toString();

        // A right-to-left reveal recolors the start option text.
        jobViewHolder.startOptionText.setTextColor( ContextCompat.getColor(jobCard.getContext(),
                  willTriggerSwipeRightToLeftIfReleased ? R.color.accent1 : R.color.black));
    }
}
