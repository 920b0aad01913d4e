/*
 * Draws one row of a weekly score list from fragment arguments: a week label and three score
 * cells, each with its own text and background color. Tapping the row reports the click id from
 * the arguments to the host activity when that activity implements IntSelectionListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.core.IntSelectionListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class WeeklyScoreRowFragment extends BaseFragment {

    /**
     * Set in onAttach; it stays null when the host does not implement the interface, and taps are
     * then ignored.
     */
    public IntSelectionListener listener = null;

    public WeeklyScoreRowFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_weekly_score_row; }

    @Override
    public void initViews(ServiceFactory services, View view) {
        final Typeface fontRegular = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Arguments must be present, or getArguments() returns null and this line throws. An
        // absent int key reads as 0, which gives a click id of 0 or a color of 0, and a color of 0
        // is fully transparent.
        final int clickId = getArguments().getInt("KEY_CLICK_ID");
        String week = getArguments().getString("KEY_WEEK");
        String main = getArguments().getString("KEY_MAIN");
        int mainColor = getArguments().getInt("KEY_MAIN_COLOR");
        String sub1 = getArguments().getString("KEY_SUB1");
        int sub1Color = getArguments().getInt("KEY_SUB1_COLOR");
        String sub2 = getArguments().getString("KEY_SUB2");
        int sub2Color = getArguments().getInt("KEY_SUB2_COLOR");

        TextView scoreWeekText = (TextView) view.findViewById(R.id.textview_week);
        scoreWeekText.setTypeface(fontRegular);
        scoreWeekText.setText(week);

        TextView scoreMainText = (TextView) view.findViewById(R.id.textview_score_main);
        scoreMainText.setTypeface(fontRegular);
        // Colors are packed ARGB ints, as setBackgroundColor expects.
        scoreMainText.setBackgroundColor(mainColor);
        scoreMainText.setText(main);

        TextView scoreSub1Text = (TextView) view.findViewById(R.id.textview_score_sub1);
        scoreSub1Text.setTypeface(fontRegular);
        scoreSub1Text.setBackgroundColor(sub1Color);
        scoreSub1Text.setText(sub1);

        TextView scoreSub2Text = (TextView) view.findViewById(R.id.textview_score_sub2);
        scoreSub2Text.setTypeface(fontRegular);
        scoreSub2Text.setBackgroundColor(sub2Color);
        scoreSub2Text.setText(sub2);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                   listener.onSelected(clickId);
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // If the host is of another type, the cast throws ClassCastException, which is caught
            // so the fragment still attaches without a listener.
            listener = (IntSelectionListener)activity;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
