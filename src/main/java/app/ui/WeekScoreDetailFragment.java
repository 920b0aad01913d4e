/*
 * Fills one row of a week score detail from its fragment arguments: the score name, the user's
 * score on a background of the given color, and an optional comment.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class WeekScoreDetailFragment extends BaseFragment {

    @Override
    public int getLayoutId(){
        return R.layout.fragment_week_score_detail_row;
    }

    @Override
    public void initViews(ServiceFactory services, View rootView){
        Typeface type = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // Arguments are required; without them getArguments returns null and this line fails.
        String scoreName = getArguments().getString("KEY_SCORE_NAME");
        String myScore = getArguments().getString("KEY_MY_SCORE");
        String myComment = getArguments().getString("KEY_MY_COMMENT");
        // A missing color reads as 0, which Android draws as fully transparent.
        int myColor = getArguments().getInt("KEY_MY_COLOR");

        TextView scoreNameText = rootView.findViewById(R.id.textview_score_name);
        scoreNameText.setTypeface(type);
        scoreNameText.setText(scoreName);

        TextView myScoreText = rootView.findViewById(R.id.textview_my_score);
        myScoreText.setTypeface(type);
        myScoreText.setBackgroundColor(myColor);
        myScoreText.setText(myScore);

        TextView commentText = rootView.findViewById(R.id.textview_comment);
        commentText.setTypeface(type);
        // The comment view is hidden when the comment is null or empty. GONE also removes its
        // space, so the row shrinks instead of keeping a blank line.
        if(myComment != null && !myComment.isEmpty()) {
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(myComment);
        }
        else {
            commentText.setVisibility(View.GONE);
        }
    }
}
