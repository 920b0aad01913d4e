/*
 * A clickable span in DriverChallengeFragment text that opens FleetsActivity with a slide
 * animation. It draws itself as blue underlined link text.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talvolia.activities.FleetsActivity;

import org.aaafoundation.fleet.R;

public class FleetsLinkSpan extends ClickableSpan {

    public final DriverChallengeFragment fragment;

    public FleetsLinkSpan(DriverChallengeFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        // While the fragment is detached there is no activity, and the click is ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, FleetsActivity.class);
            fragment.startActivity(intent);
            // The transition is overridden right after starting the activity, replacing the
            // default animation with the slide pair.
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        Context context = fragment.getContext();
        // With no context the paint is left unchanged, so the text draws without the link color
        // and underline.
        if (context != null) {
            textPaint.setColor(ContextCompat.getColor(context, R.color.blue));
            textPaint.setUnderlineText(true);
        }
    }
}
