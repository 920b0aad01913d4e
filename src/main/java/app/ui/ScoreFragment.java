/*
 * Shows the driver's score screen: a half-circle gauge with a rotating marker, two sub-score bars
 * with texts, a team or challenge pager, a coach button and a panic-alert button. initViews binds
 * the views and either shows the score report service's cached report or hides both layouts and
 * starts the refresh spinner. onResume (after one second) and pull-to-refresh both call the static
 * loadReport, which passes a ScoreRefreshCallback to fetchReport. showReport fills the texts and
 * calls applyReport, which stores orgId, updates the panic button and asks the trip service for
 * the remaining distance; ReportCallback then installs a ChallengePagerAdapter and posts a
 * GroupPagerLoader. The panic path runs from a yes/no dialog to FleetManager.SendAlert, then back
 * through postToActivity to a result dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.talvolia.activities.WeeklyScoreActivity;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWScoreGroup;
import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.aaafoundation.fleet.R;

import app.core.TrigLookup;
import app.core.TypefaceCache;
import app.service.AlertSendListener;
import app.service.OrganizationService;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.ThemeManager;
import app.service.TripService;
import app.util.AppUtils;

/**
 * The public view fields are set once in initViews and then read by showReport, positionMarker,
 * updatePanicButton and the nested callbacks, so initViews must run before any report is shown or
 * any callback arrives.
 */
public class ScoreFragment extends BaseFragment {

    /**
     * Starting value of mainAngle, sub1Value and sub2Value before any report has been drawn.
     */
    public static final int DEFAULT_VALUE = 0;

    public TextView mainText;
    public TextView sub1TitleText;
    public TextView sub2TitleText;
    public TextView sub1Text;
    public TextView sub2Text;
    public TextView mainDiffText;
    public ProgressBar sub1Progress;
    public ProgressBar sub2Progress;
    public LinearLayout scoreLayout;
    public ImageView scaleImage;
    public ImageView markerImage;
    public ViewPager pager;
    public LinearLayout noScoreLayout;
    public SwipeRefreshLayout refreshLayout;

    public TextView alertText;
    public ImageButton alertButton;
    public TextView coachText;
    public ImageButton coachButton;

    /**
     * Selected organization, where 0 means none. It is read from the keyOrgId argument in
     * initViews and replaced by applyReport. It decides whether the panic button can show and
     * whether ReportCallback shows the pager at once.
     */
    public int orgId = 0;
    /**
     * Read from the listenerId argument; Bundle.getInt without a default gives 0 when the key is
     * missing.
     */
    public int listenerId;
    public int currentPage = 0;
    public int lastPage = 0;

    /**
     * Gauge state read in the layout listener of showReport: positionMarker gets mainAngle as a
     * percent, and the progress bars start from the sub values truncated to int.
     */
    public float mainAngle = DEFAULT_VALUE;
    public float sub1Value = DEFAULT_VALUE;
    public float sub2Value = DEFAULT_VALUE;

    /**
     * Marker geometry in pixels, taken from the scale image on positionMarker calls. A value of 0
     * means not yet computed, so each value is computed once from a non-zero size and then reused,
     * even if the image is later resized.
     */
    public int markerSize = 0;
    public int centerX = 0;
    public int centerY = 0;
    public int radius = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score;
    }

    /**
     * Both argument reads go through getArguments() without a check, so the fragment must be
     * created with an arguments bundle.
     */
    @Override
    public void initViews(ServiceFactory services, View inflatedView) {
        orgId = getArguments().getInt("keyOrgId", 0);
        listenerId = getArguments().getInt("listenerId");

        // One typeface is loaded here and set on every score and no-score text view below.
        Typeface appTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        scoreLayout = (LinearLayout)inflatedView.findViewById(R.id.linear_layout_score);
	    scaleImage = (ImageView) inflatedView.findViewById(R.id.image_view_score_scale);
        markerImage = (ImageView)inflatedView.findViewById(R.id.image_view_score_marker);

	    // The marker stays hidden until the layout listener in positionMarker has rotated it into
	    // place.
	    markerImage.setVisibility(View.INVISIBLE);

        mainText = (TextView)inflatedView.findViewById(R.id.text_view_score_main);
        mainText.setTypeface(appTypeface);
        sub1TitleText = (TextView)inflatedView.findViewById(R.id.text_view_score_sub1_title);
        sub1TitleText.setTypeface(appTypeface);
        sub2TitleText = (TextView)inflatedView.findViewById(R.id.text_view_score_sub2_title);
        sub2TitleText.setTypeface(appTypeface);
        sub1Text = (TextView)inflatedView.findViewById(R.id.text_view_score_sub1_text);
        sub1Text.setTypeface(appTypeface);
        sub2Text = (TextView)inflatedView.findViewById(R.id.text_view_score_sub2_text);
        sub2Text.setTypeface(appTypeface);
	    mainDiffText = (TextView)inflatedView.findViewById(R.id.text_view_score_main_diff);
	    mainDiffText.setTypeface(appTypeface);

        sub1Progress = (ProgressBar)inflatedView.findViewById(R.id.progress_bar_sub1);
        sub2Progress = (ProgressBar)inflatedView.findViewById(R.id.progress_bar_sub2);

        final ScrollView scrollView = (ScrollView)inflatedView.findViewById(R.id.scroll_view);
        pager = (ViewPager)inflatedView.findViewById(R.id.view_pager_team);

	    // The pager stays hidden until ReportCallback sets its visibility from isExactOrg, or
	    // until GroupPagerLoader fades it in.
	    pager.setVisibility(View.INVISIBLE);

        noScoreLayout = (LinearLayout)inflatedView.findViewById(R.id.linear_layout_no_score);
        // The no-score panel uses the theme's logo drawable together with two fixed encouragement
        // strings.
        ThemeManager theme = getThemeManager();
        ImageView logoImage = (ImageView)inflatedView.findViewById(R.id.image_view_no_score);
        logoImage.setImageDrawable(theme.logoDrawable);
        TextView noScoreText = (TextView)inflatedView.findViewById(R.id.text_view_no_score);
        noScoreText.setTypeface(appTypeface);
        noScoreText.setText(getResources().getString(R.string.keep_driving_safe));
        TextView driveYourBestText = (TextView)inflatedView.findViewById(R.id.text_view_no_score_drive_your_best);
        driveYourBestText.setTypeface(appTypeface);
        driveYourBestText.setText(getResources().getString(R.string.driver_challenge_encouragement_incomplete));

	    // spinner gets shown at start of refresh and when setRefreshing() is set to TRUE
	    refreshLayout = (SwipeRefreshLayout)inflatedView.findViewById(R.id.swipe_refresh_layout);
	    refreshLayout.setColorSchemeResources(R.color.accent1);
	    // A pull gesture reloads through the same loadReport path that onResume uses. The spinner
	    // stays up until showReport calls setRefreshing(false).
	    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh(){
			    loadReport(ScoreFragment.this);
		    }
	    });

        // While a finger is down on the pager, pull-to-refresh is disabled and the scroll view is
        // told not to intercept the touch, so a horizontal swipe pages the pager instead of
        // scrolling the screen or starting a refresh. UP and CANCEL restore both, so an
        // interrupted gesture does not leave refresh disabled.
        pager.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        refreshLayout.setEnabled(false);
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle pagerView scroll events
                v.onTouchEvent(event);
                return false;
            }
        });


        // show panic button
        alertText = (TextView)inflatedView.findViewById(R.id.text_view_alert);
        alertButton = (ImageButton)inflatedView.findViewById(R.id.image_button_alert);
        // Called only after alertText and alertButton have been looked up, because it sets their
        // visibility from the orgId read above.
        updatePanicButton();
        alertButton.setOnClickListener(new PanicClickListener(this));


        // show Coach button
        coachText = (TextView)inflatedView.findViewById(R.id.text_view_coach);
        coachButton = (ImageButton)inflatedView.findViewById(R.id.image_button_coach);
        // Opens the weekly score screen with a slide-in-from-right transition, applied right after
        // startActivity.
        coachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Activity activity = getActivity();
                Intent i = new Intent(activity, WeeklyScoreActivity.class);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });


        // Service id 27 is cast to ScoreReportService, the same lookup that loadReport makes.
        ServiceFactory services2 = getServices();
        ScoreReportService reportService = null;
        if (services2 != null) {
            reportService = (ScoreReportService) services2.getService(27);
        }
        BWScoreReport report = reportService.getCachedReport();
        // Both the score layout and the no-score layout stay hidden when there is no cached
        // report, or when the report asks to hide a zero main score and that score is 0. Only the
        // spinner shows while onResume's delayed loadReport fetches a fresh report.
        if (report == null || (report.getHideScoreWhenZero() && report.getScoreMainRate() == 0)) { // report null or (hide if 0 score && 0 score)
            scoreLayout.setVisibility(View.INVISIBLE);
            noScoreLayout.setVisibility(View.INVISIBLE);
            refreshLayout.setRefreshing(true);
        } else {
            showReport(report);
        }

    }

    /**
     * Each resume schedules one reload, 1000 ms later, on the main looper. The delayed runnable
     * goes through postToActivity before it calls loadReport.
     */
    @Override
    public void onResume(){
        super.onResume();

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            public void run() {

                postToActivity(new Runnable() {
                    @Override
                    public void run() {
                        loadReport(ScoreFragment.this);
                    }
                });
            }
        }, 1000L);
    }

    /**
     * Set the location of the rotating marker
     * @param percent - a value in the range [0.0, 100.0] representing the progress along the half circle
     *                from 0 (left side) to 100 (right side).
     */
    public final void positionMarker(final float percent){
        // The percent is mapped onto a half circle that starts at 270 degrees and sweeps 180: 0
        // gives 270, 50 gives 360 and 100 gives 450, which the masked table index below wraps.
        float startAngle = 270F;
        float sweep = 180F;
        final float angle = startAngle + ((percent/100) * sweep);

        // treat the compass center as the origin and get the coordinates of the point.
        int width = scaleImage.getWidth();
        int height = scaleImage.getHeight();
        if (0 == markerSize) {
            markerSize = (int) ((double) height * 0.1913);	// .1913!
        }
        if (0 == centerX) {
            centerX = (int)((double)width * 0.5);
        }
        if (0 == centerY) {
            centerY = (int)((double)height * 0.847);		// .847!
        }
        if (0 == radius) {
            radius = (int)((double)height * 0.5948);		// .5948!
        }

        // The angle can exceed 360, so the table index is masked with TrigLookup.mask to stay inside
        // the table.
        int cX = (int) (radius * TrigLookup.sinTable[(int) (angle * TrigLookup.degreesScale) & TrigLookup.mask]);
        int cY = (int) (radius * TrigLookup.cosTable[(int) (TrigLookup.degreesScale * angle) & TrigLookup.mask]);

        // set the position of the marker
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)markerImage.getLayoutParams();
        params2.height = markerSize;
        params2.width = markerSize;
	    // The top-left margins place the marker's center on the circle point. cX is added to the
	    // center x, and cY is subtracted from the center y because screen y grows downward.
	    // markerSize >> 1 is half the marker, e.g. 38 for 76.
	    params2.setMargins(centerX - (markerSize >> 1) + cX, centerY - (markerSize >> 1) - cY, 0, 0);
        markerImage.setLayoutParams(params2);

        // The rotation and visibility wait until the new layout params have been laid out. The
        // listener removes itself on its first call, so each positionMarker call rotates the
        // marker once, by angle in degrees.
        markerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                markerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // set the scored percentage value
                markerImage.setRotation(angle);
                markerImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the panic label and button only when the client config allows the panic button for
     * orgId and orgId is not 0. A null config hides both. getTeamManager() must return non-null,
     * because getClientConfig is called on it directly.
     */
    public void updatePanicButton(){

        boolean showPanic = false;
        SessionManager teamMan = getTeamManager();
        int currentOrgId = orgId;
        BWClientConfig config = teamMan.getClientConfig();
        if(null != config) {
            showPanic = config.showPanicButton(currentOrgId);
        }

	    // The same test as isExactOrg; for example, an orgId of 0 hides the button even when the
	    // config allows it.
	    boolean haveOrg = orgId == 0 ? false : true;
        if(showPanic && haveOrg){
            alertText.setVisibility(View.VISIBLE);
            alertButton.setVisibility(View.VISIBLE);
            // Keeps the label drawn above the sibling views that overlap it.
            alertText.bringToFront();
        } else {
            alertText.setVisibility(View.GONE);
            alertButton.setVisibility(View.GONE);
        }
    }


    /**
     * True when one organization is selected; org id 0 means none.
     */
    public boolean isExactOrg() {
        return orgId != 0;
    }

    /**
     * Stores orgId and refreshes the panic button for it, then asks the trip service for the
     * remaining distance. ReportCallback carries the work on to the pager once the distance
     * arrives. A null report or a missing trip service stops right after the panic button update.
     */
    public void applyReport(BWScoreReport report, int orgId){

        // Update the currently selected organization.
        this.orgId = orgId;

        updatePanicButton();

        TripService tripsMgr = getTripsManager();
        if (null != report && null != tripsMgr) {
            tripsMgr.fetchDistanceRemaining(new ReportCallback(this, report, orgId));
        }
    }

    /**
     * Fills every score text from report and shows the score layout, then defers the marker, text
     * colours and animations until that layout has been laid out. report must be non-null, and its
     * personal history and progress texts must be non-null, because they are dereferenced without
     * checks.
     */
    public final void showReport(final BWScoreReport report) {

		// if there is a Coach history, show the Coach button else hide it
        BWClientConfig config = getTeamManager().getClientConfig();
        // Coach counts as enabled when there is no client config. In every case the button also
        // needs a non-empty personal history.
        boolean isCoachEnabled = true;
        if(null != config){
            isCoachEnabled = config.showCoach();
        }
        boolean showCoach = isCoachEnabled && (!report.getBwScorePersonalHistory().isEmpty()); // hide coach icon if there is no Coach data
        coachText.setVisibility(showCoach ? View.VISIBLE : View.GONE);
        coachButton.setVisibility(showCoach ? View.VISIBLE : View.GONE);

	    // The rates are captured as final locals so that the layout listener below works with this
	    // report's values even if it fires later.
	    final float mainAngle = report.getScoreMainRate();
	    final float sub1Angle = report.getScoreSub1Rate();
	    final float sub2Angle = report.getScoreSub2Rate();

        // Passes the current orgId, so the selection is kept while the panic button is refreshed
        // and the distance fetch for the pager starts.
        applyReport(report, orgId);

        scoreLayout.setVisibility(View.VISIBLE);
	    noScoreLayout.setVisibility(View.INVISIBLE);
	    // Stops the spinner started by initViews or by a pull to refresh.
	    refreshLayout.setRefreshing(false);

        sub1TitleText.setText(report.getScoreSub1Name(getContext()));
        sub2TitleText.setText(report.getScoreSub2Name(getContext()));

	    mainText.setText(report.getScoreMainText());
	    // A progress text is wrapped only when it is non-empty: "+3" becomes "(+3)" under the main
	    // score and " (+3)" after a sub text. An empty diff leaves the main diff blank and the sub
	    // text bare.
	    String mainScoreDiff = report.getScoreMainProgressText();
	    if (!mainScoreDiff.isEmpty()) {
			mainScoreDiff = "(" + mainScoreDiff + ")";
	    }
	    mainDiffText.setText(mainScoreDiff);

	    String keyTubeScoreDiff = report.getScoreSub1ProgressText();
	    if (!keyTubeScoreDiff.isEmpty()) {
			keyTubeScoreDiff = " (" + keyTubeScoreDiff + ")";
	    }
	    sub1Text.setText(report.getScoreSub1Text() + keyTubeScoreDiff);

	    String tworyScoreDiff = report.getScoreSub2ProgressText();
	    if (!tworyScoreDiff.isEmpty()) {
			tworyScoreDiff = " (" + tworyScoreDiff + ")";
	    }
	    sub2Text.setText(report.getScoreSub2Text() + tworyScoreDiff);

        // make sure the layout is rendered before trying to display the values
        scoreLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the values are applied once for
                // each showReport call.
                scoreLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		        Context appContext = getContext();
		        // The fragment can be detached before layout happens. Without a context the
		        // colours can't be resolved, so the listener returns without touching the gauge.
		        if (null == appContext) {
			        return;
		        }
				float mainAngleCopy = mainAngle * 100F;		// normalize to [0, 100] range
	            float sub1AngleCopy = sub1Angle * 100F;		// normalize to [0, 100] range
	            float sub2AngleCopy = sub2Angle * 100F;		// normalize to [0, 100] range

                positionMarker(ScoreFragment.this.mainAngle);

	            // white text when the sub-score is above 25%, black otherwise
	            if (sub1AngleCopy > 25) {
					int whiteTextColor = ContextCompat.getColor(appContext, R.color.white);
		            sub1Text.setTextColor(whiteTextColor);
	            } else {
					int blackTextColor = ContextCompat.getColor(appContext, R.color.black);
		            sub1Text.setTextColor(blackTextColor);
	            }
	            // The second bar uses the same strict threshold: a rate of 0.30 becomes 30 and
	            // gets white text, while 0.25 becomes 25 and stays black.
	            if (sub2AngleCopy > 25) {
		            int whiteTextColor = ContextCompat.getColor(appContext, R.color.white);
		            sub2Text.setTextColor(whiteTextColor);
	            } else {
		            int blackTextColor = ContextCompat.getColor(appContext, R.color.black);
		            sub2Text.setTextColor(blackTextColor);
	            }

	            // The bars are first set from the stored sub1Value and sub2Value fields, truncated
	            // toward zero so 42.9 shows as 42. This report's percents go only to
	            // ProgressAnimator.
	            int sub1NextValue = (int)ScoreFragment.this.sub1Value;
	            sub1Progress.setProgress(sub1NextValue);
	            int sub2NextValue = (int)ScoreFragment.this.sub2Value;
	            sub2Progress.setProgress(sub2NextValue);

	            // delay 150 mS before starting the score value animations
				Handler handler = new Handler(Looper.getMainLooper());

	            // ProgressAnimator gets the fragment and the three scaled percents, for example
	            // 0.42 as 42.
	            handler.postDelayed(new ProgressAnimator(ScoreFragment.this,
			            mainAngleCopy, sub1AngleCopy, sub2AngleCopy), 150L);
            }
        });
    }

	/**
	 * Returns quietly when there is no service factory or no score report service, which leaves
	 * any running spinner as it is. Otherwise fetchReport gets the context and a
	 * ScoreRefreshCallback that holds both the fragment and the service.
	 */
	public static void loadReport(ScoreFragment scoreFragment){
		Context appContext = scoreFragment.getContext();
		ServiceFactory services = scoreFragment.getServices();
		ScoreReportService scoreReportService = null;
		if (services != null) {
			scoreReportService = (ScoreReportService) services.getService(27);
		}
		if (scoreReportService == null) {
			return;
		}
		ScoreRefreshCallback callback = new ScoreRefreshCallback(scoreFragment, scoreReportService);
		scoreReportService.fetchReport(appContext, callback);
	}

    /**
     * Holds the report and the orgId given to applyReport until the trip service reports the
     * remaining distance, then builds the pager from them.
     */
    static class ReportCallback implements TripService.TripRequestListener {

	    final ScoreFragment fragment;
        final BWScoreReport report;
        final int orgId;

        ReportCallback(ScoreFragment fragment, BWScoreReport report, int orgId){
            this.fragment = fragment;
            this.report = report;
            this.orgId = orgId;
        }

        @Override
        public void onDistanceUpdate(final double remainingDistance) {
			// hasTeam is always true here; isExactOrg() only decides whether the pager shows at once.
			final boolean hasTeam = true;
	        // Installs the one-page challenge adapter at once with the new distance, replacing any
	        // adapter already set on the pager.
	        ChallengePagerAdapter pagerAdapter = fragment.new ChallengePagerAdapter(fragment.getChildFragmentManager(), hasTeam, remainingDistance);
	        fragment.pager.setAdapter(pagerAdapter);
            fragment.postToActivity(new Runnable() {
                @Override
                public void run() {
                    boolean showOrgChallenge = hasTeam && fragment.isExactOrg();
                    fragment.pager.setVisibility(showOrgChallenge ? View.VISIBLE : View.INVISIBLE);
                }
            });
            // The pager is then bound to the report's groups or challenge page by GroupPagerLoader,
            // which fades in a pager left INVISIBLE, so the pager shows whatever the org.
            fragment.postToActivity(new GroupPagerLoader(this, remainingDistance));
        }
    }

    /**
     * Single-page adapter whose only page is a DriverChallengeFragment carrying hasTeam and the
     * remaining distance in its arguments.
     */
    public class ChallengePagerAdapter extends FragmentPagerAdapter {
        public boolean hasTeam;
        public double remainingDistance;

        public ChallengePagerAdapter(FragmentManager fm, boolean hasTeam, double remainingDistance) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the
            // resumed state, and neighbouring pages stop at started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.hasTeam = hasTeam;
            this.remainingDistance = remainingDistance;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call. FragmentPagerAdapter calls getItem only when
            // the fragment manager has no fragment for that position yet, so later distance values
            // reach only newly created pages.
            DriverChallengeFragment driverChallengeFragment = new DriverChallengeFragment();

	        Bundle args = new Bundle();
	        args.putBoolean("keyHasTeam", hasTeam);
	        args.putDouble("keyRemainingChallengeDistance", remainingDistance);

            driverChallengeFragment.setArguments(args);
            return driverChallengeFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * Builds one ScoreTeamFragment per score group, passing the group's titles, texts, rank, the
     * listener id and arrow flags as arguments.
     */
    public class ScorePagerAdapter extends FragmentPagerAdapter {

        public List<BWScoreGroup> groups;
        public int listenerId;

        public ScorePagerAdapter(ArrayList<BWScoreGroup> groups, int listenerId, FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.groups = groups;
            this.listenerId = listenerId;
        }

        @Override
        public Fragment getItem(int position) {
			Context appContext = getContext();
            BWScoreGroup group = groups.get(position);
            // Arrows mark where more pages exist. With 3 groups, page 0 gets only a right arrow,
            // page 1 gets both and page 2 gets only a left arrow; a single group gets neither.
            boolean hasLeftArrow = position != 0;
            boolean hasRightArrow = position != (groups.size()-1);
            ScoreTeamFragment fragment = new ScoreTeamFragment();

	        // The capacity 11 matches the eleven entries put below.
	        Bundle args = new Bundle(11);
	        args.putString("fragmentTitleKey", group.getGroupTitle(appContext));

	        args.putString("scoreMainTitleKey", group.getScoreMainName(appContext));
	        args.putString("scoreMainTextKey", group.getScoreMainText());

	        args.putString("scoreSub1TitleKey", group.getScoreSub1Name(appContext));
	        args.putString("scoreSub1TextKey", group.getScoreSub1Text());

	        args.putString("scoreSub2TitleKey", group.getScoreSub2Name(appContext));
	        args.putString("scoreSub2TextKey", group.getScoreSub2Text());

	        args.putString("rankTextKey", group.getRankText(appContext));

	        args.putInt("listenerId", listenerId);

	        args.putBoolean("hasLeftArrow", hasLeftArrow);
	        args.putBoolean("hasRightArrow", hasRightArrow);

	        fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // groups must be non-null, because both this count and getItem read it directly.
            return groups.size();
        }

    }

    /**
     * Asks the user to confirm with a yes/no dialog before anything is sent. Only the yes listener
     * leads on to sending; the no listener does nothing.
     */
    private class PanicClickListener implements View.OnClickListener {
        private final ScoreFragment fragment;
        PanicClickListener(ScoreFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
			String title = fragment.getResources().getString(R.string.alert_title);
	        AppUtils.showYesNoDialog(fragment.getActivity(), title, fragment.getResources().getString(R.string.alert_msg),
			        new SendAlertClickListener(this, title), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
					        return;
				        }
			        });
        }

        private class SendAlertClickListener implements DialogInterface.OnClickListener{
            private final PanicClickListener panicListener;
	        private final String title;

            SendAlertClickListener(PanicClickListener panicListener, String title){
                this.panicListener = panicListener;
	            this.title = title;
            }

            /**
             * On yes, sends a PANIC alert through FleetManager with an AlertSendListener that
             * wraps the organization service and a result callback. requireNonNull throws
             * NullPointerException for a missing organization service before the log line is
             * written or anything is sent.
             */
            public void onClick(DialogInterface dialog, int which) {
                OrganizationService identityManager = panicListener.fragment.getIdentityManager();
                AlertSendCallback callback = new AlertSendCallback(this);
                Objects.requireNonNull(identityManager);
                Diag.i("OrganizationService", "Send Alert...");
                FleetManager.SendAlert("PANIC", "PANIC", new AlertSendListener(identityManager, callback));
            }

            /**
             * Both outcomes hand a runnable to postToActivity and show a dialog from there: a
             * confirmation that the alert was sent, or an error.
             */
            private class AlertSendCallback implements OrganizationService.VoidCallback {

                private final SendAlertClickListener clickListener;
                public AlertSendCallback(SendAlertClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onSuccess() {
                    clickListener.panicListener.fragment.postToActivity(new AlertSentRunnable(this));
                }

                @Override
                public void onFailure(String description) {
                    clickListener.panicListener.fragment.postToActivity(new AlertErrorRunnable(this));
                }

                private class AlertSentRunnable implements Runnable {
                    private final AlertSendCallback callback;
                    public AlertSentRunnable(AlertSendCallback callback){
                        this.callback = callback;
                    }

                    @Override
                    public void run() {
	                    // The confirmation reuses the title from the yes/no dialog, which
	                    // SendAlertClickListener keeps for this purpose.
	                    FragmentActivity operatingActivity = callback.clickListener.panicListener.fragment.getActivity();
	                    AlertSentDismissListener dismissListener = new AlertSentDismissListener(this);
	                    AppUtils.showOkDialog(operatingActivity, callback.clickListener.title,
				                    callback.clickListener.panicListener.fragment.getResources().getString(R.string.alert_sent), dismissListener);
                    }

                    private class AlertSentDismissListener implements DialogInterface.OnClickListener {

                        public AlertSentDismissListener(AlertSentRunnable runnable) {

                        }

                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }
                }

                private class AlertErrorRunnable implements Runnable {
                    private final AlertSendCallback callback;
                    public AlertErrorRunnable(AlertSendCallback callback){
                        this.callback = callback;
                    }

                    @Override
                    public void run() {

                        DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        };

	                    // The failure dialog uses the generic error title rather than the alert
	                    // title, and the description passed to onFailure is not shown.
	                    AppUtils.showOkDialog(callback.clickListener.panicListener.fragment.getActivity(),
			                    callback.clickListener.panicListener.fragment.getResources().getString(R.string.error),
			                    callback.clickListener.panicListener.fragment.getResources().getString(R.string.alert_sent_error),
			                    errorListener);
                    }
                }
            }
        }
    }
}
