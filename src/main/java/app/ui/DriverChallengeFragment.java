/*
 * Shows the driver challenge panel: initViews binds four text views and sets their fonts, and
 * onResume fills them from the fragment arguments each time the fragment resumes. A positive
 * remaining distance shows the formatted distance and the incomplete encouragement, and anything
 * else shows the completed texts. When no team exists, the join message is made tappable through
 * FleetsLinkSpan.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aaafoundation.fleet.R;

import app.service.ServiceFactory;
import app.service.UnitFormatter;

public class DriverChallengeFragment extends BaseFragment {

    public TextView titleView;
    public TextView statusView;
    public TextView encouragementView;
    public TextView messageView;

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {
        Typeface typefaceLatoLight = app.core.TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface typefaceLatoBold = app.core.TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        //Challenge Status Bar Title
        titleView = (TextView) rootView.findViewById(R.id.text_view_title);
        titleView.setTypeface(typefaceLatoLight);
        titleView.setText(getResources().getString(R.string.driver_challenge));
        //Challenge Status Bar Helper Text
        statusView = (TextView)rootView.findViewById(R.id.text_view_challenge_status);
        statusView.setTypeface(typefaceLatoBold);
        //Challenge Encouragement Text
        encouragementView = (TextView)rootView.findViewById(R.id.text_view_no_score_drive_your_best);
        encouragementView.setTypeface(typefaceLatoLight);
        //Join Message or Empty Message if Team is already created
        messageView = (TextView)rootView.findViewById(R.id.text_view_msg);
        messageView.setTypeface(typefaceLatoLight);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The arguments bundle must have been set; missing keys fall back to false and 0, which
        // shows the completed state together with the join link.
        Boolean pendingTeamExists = getArguments().getBoolean("keyHasTeam", false);
        Double challengeRemaining = getArguments().getDouble("keyRemainingChallengeDistance", 0);

        // Zero or negative counts as complete; for example 12.5 goes to formatDistance and the
        // result is followed by a space and the remaining-distance label, while 0 switches to the
        // completed texts.
        if (challengeRemaining > 0) {
            String distanceText = UnitFormatter.formatDistance(getActivity(), challengeRemaining, 0);
            statusView.setText(distanceText + " " + getResources().getString(R.string.driver_challenge_distance_remaining));
            encouragementView.setText(getResources().getString(R.string.driver_challenge_encouragement_incomplete));
        } else {
            statusView.setText(getResources().getString(R.string.driver_challenge_completed));
            encouragementView.setText(getResources().getString(R.string.driver_challenge_encouragement_complete));
        }

        // With a team, the message is simply cleared to empty text.
        if (pendingTeamExists) {
            messageView.setText("");
        } else {
            String messageText = getResources().getString(R.string.team_join_a_team);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(messageText);
            String termsText = getResources().getString(R.string.team_join_a_team);
            // The pattern is built from the same resource string as the message, so when that
            // string has no regex metacharacters it matches the whole message once,
            // case-insensitively, and the entire text becomes the link.
            Pattern pattern = Pattern.compile(termsText, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(messageText);
            // A single span instance, given this fragment, is attached to every match.
            FleetsLinkSpan termsSpan = new FleetsLinkSpan(this);

            // Turn every match of the join text into a clickable link
            while (matcher.find()) {
                spannableString.setSpan(termsSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            messageView.setText(spannableString);
            // LinkMovementMethod forwards taps on the text to the clickable span; without it the
            // span would not react to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public
    int getLayoutId() {
        return R.layout.fragment_score_team_placeholder;
    }
}
