/*
 * Shows one page of a team score pager. The title, main score, two sub-scores and rank text all
 * come from the fragment arguments. Left and right arrows report navigation, together with this
 * page's listenerId, to the host activity when it implements PageNavigationListener. The listener
 * is read at click time, so the value onAttach sets is the one the arrows use.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.PageNavigationListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class ScoreTeamFragment extends BaseFragment {
    /**
     * Null when the host does not implement the interface; the arrow clicks then do nothing.
     */
    public PageNavigationListener listener;

    @Override
    public void initViews(ServiceFactory serviceFactory, View view) {
        Typeface typeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // Missing flags default to false. A hidden arrow is INVISIBLE rather than GONE, so it
        // still takes up space and the layout does not shift between pages.
        boolean hasLeftArrow = getArguments().getBoolean("hasLeftArrow", false);
        boolean hasRightArrow = getArguments().getBoolean("hasRightArrow", false);
        // listenerId defaults to 0 when the argument is absent.
        final int listenerId = getArguments().getInt("listenerId");
        ImageView leftArrow = (ImageView) view.findViewById(R.id.image_view_left_arrow);
        // arrowsVisible only matters for the right arrow. It becomes false exactly when
        // hasRightArrow is false, so the right arrow's visibility follows that flag alone.
        boolean arrowsVisible = true;
        leftArrow.setVisibility(hasLeftArrow ? View.VISIBLE : View.INVISIBLE);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The left arrow reports onPreviousClicked and the right arrow reports
                    // onNextClicked.
                    listener.onPreviousClicked(listenerId);
                }
            }
        });
        ImageView rightArrow = (ImageView) view.findViewById(R.id.image_view_right_arrow);
        if (!hasRightArrow) {
            arrowsVisible = false;
        }
        rightArrow.setVisibility(arrowsVisible ? View.VISIBLE : View.INVISIBLE);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNextClicked(listenerId);
                }
            }
        });
        // A missing key yields null, and TextView shows null text as empty.
        String fragmentTitle = getArguments().getString("fragmentTitleKey");
        String mainTitle = getArguments().getString("scoreMainTitleKey");
        String mainText = getArguments().getString("scoreMainTextKey");
        String sub1Title = getArguments().getString("scoreSub1TitleKey");
        String sub1Text = getArguments().getString("scoreSub1TextKey");
        String sub2Title = getArguments().getString("scoreSub2TitleKey");
        String sub2Text = getArguments().getString("scoreSub2TextKey");
        String rankText = getArguments().getString("rankTextKey");
        TextView textView = (TextView) view.findViewById(R.id.team_name_text);
        textView.setTypeface(typeface);
        textView.setText(fragmentTitle);
        TextView textView2 = (TextView) view.findViewById(R.id.team_score_sub1_title);
        textView2.setTypeface(typeface);
        textView2.setText(sub1Title);
        TextView textView3 = (TextView) view.findViewById(R.id.team_score_sub1_text);
        textView3.setTypeface(typeface);
        textView3.setText(sub1Text);
        TextView textView4 = (TextView) view.findViewById(R.id.team_score_main_title);
        textView4.setTypeface(typeface);
        textView4.setText(mainTitle);
        TextView textView5 = (TextView) view.findViewById(R.id.team_score_main_text);
        textView5.setTypeface(typeface);
        textView5.setText(mainText);
        TextView textView6 = (TextView) view.findViewById(R.id.team_score_sub2_title);
        textView6.setTypeface(typeface);
        textView6.setText(sub2Title);
        TextView textView7 = (TextView) view.findViewById(R.id.team_score_sub2_text);
        textView7.setTypeface(typeface);
        textView7.setText(sub2Text);
        TextView textView8 = (TextView) view.findViewById(R.id.team_rank_text);
        textView8.setTypeface(typeface);
        textView8.setText(rankText);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface makes this cast throw
            // ClassCastException. That is caught, and the listener becomes null instead of
            // crashing the attach.
            this.listener = (PageNavigationListener) context;
        } catch (ClassCastException unused) {
            this.listener = null;
        }
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every view id that initViews looks up.
        return R.layout.fragment_score_team;
    }
}
