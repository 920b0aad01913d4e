package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvolia.activities.ScoreActivity;

import org.aaafoundation.fleet.R;

/**
 * Handler for score button click events.
 */
public class ScoreButtonListener implements View.OnClickListener {
    public final ScoreView view;

    public ScoreButtonListener(ScoreView scoreView) {
        view = scoreView;
    }

    @Override
    public void onClick(View view) {
        // The view's context must be a FragmentActivity or the cast throws.
        final Activity activity = (androidx.fragment.app.FragmentActivity)this.view.getContext();
        Intent intent = new Intent(activity, ScoreActivity.class);
        // Opens ScoreActivity with SHOW_TABS set to false.
        intent.putExtra("SHOW_TABS", false);
        activity.startActivity(intent);
        // Must follow startActivity to apply the slide animations to this transition.
        activity.overridePendingTransition (R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
