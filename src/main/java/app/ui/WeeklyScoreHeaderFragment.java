/*
 * Fills a weekly score header with bold Lato text. It sets a fixed Week label, three score column
 * titles taken from the fragment's arguments and an empty coach label. One TextView variable is
 * reused for each view in turn.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class WeeklyScoreHeaderFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weekly_score_header;
    }

    @Override
    public void initViews(final ServiceFactory services, View view) {
        // Font
        Typeface boldFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        // Week
        TextView tv1 = (TextView)view.findViewById(R.id.textview_week);
        // The same bold font is applied to all five labels.
        tv1.setTypeface(boldFont);
        tv1.setText(getString(R.string.Week));

        // Score
        String val = getArguments().getString("KEY_SCORE_MAIN_TITLE");
        tv1 = (TextView)view.findViewById(R.id.textview_score_main);
        tv1.setTypeface(boldFont);
        tv1.setText( val == null ? "" : val);

        // The two sub-titles follow the same rule, each under its own argument key.
        val = getArguments().getString("KEY_SCORE_SUB1_TITLE");
        tv1 = (TextView)view.findViewById(R.id.textview_score_sub1);
        tv1.setTypeface(boldFont);
        tv1.setText( val == null ? "" : val);

        val = getArguments().getString("KEY_SCORE_SUB2_TITLE");
        tv1 = (TextView)view.findViewById(R.id.textview_score_sub2);
        tv1.setTypeface(boldFont);
        tv1.setText( val == null ? "" : val);

        // Coach
        tv1 = (TextView)view.findViewById(R.id.textview_coach);
        tv1.setTypeface(boldFont);
        // The coach label is always cleared.
        tv1.setText("");
    }
}
