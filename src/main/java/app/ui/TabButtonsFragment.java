/*
 * Builds a tab bar with messages, feed, score, jobs, trips, status, data collection and settings
 * tabs. initViews shows each tab only when the session or the app config allows it, tints icons
 * and titles with a selected/unselected colour list, and gives every shown tab a click listener
 * built with this fragment. selectTab marks at most one tab as selected from the Section ordinal,
 * and onResume calls it when the hosting BaseTtActivity's state differs from currentTab. Two
 * badges are kept current: the active job count from JobManager and the unread message count from
 * a DialogUnreadCountViewModel.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppConfig;
import app.core.Section;
import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.chat.viewmodel.DialogUnreadCountViewModel;
import app.service.JobManager;
import app.service.ServiceFactory;
import app.service.SessionManager;

import org.aaafoundation.fleet.R;

public class TabButtonsFragment extends BaseFragment
{
    /**
     * Tab containers are all assigned in initViews; selectTab dereferences every one of them, so
     * it must not run before initViews.
     */
    public RelativeLayout messagesLayout;
    public RelativeLayout feedLayout;
    public RelativeLayout scoreLayout;
    public RelativeLayout jobsLayout;
    public RelativeLayout tripsLayout;
    public RelativeLayout statusLayout;
    public RelativeLayout collectorLayout;
    public RelativeLayout settingsLayout;

    /**
     * Count badges, hidden until a positive count arrives.
     */
    public TextView messagesBadge;
    public TextView jobsBadge;

    /**
     * Last section applied by onResume; it starts as UNDEFINED, so the first resume with any other
     * state selects a tab.
     */
    public Section currentTab = Section.UNDEFINED;

    public TabButtonsFragment()
    {
    }

    // BaseFragment overrides

    @Override
    public int getLayoutId() { return R.layout.fragment_tab_buttons; }

    @Override
    public void initViews(ServiceFactory services, View view)
    {
        Typeface tabFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // The selected state maps to accent1Color, and the empty state set matches everything else
        // and gets grayColor; the order matters because the first matching entry wins.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{getThemeManager().accent1Color, getThemeManager().grayColor});

        // The SessionManager from getTeamManager decides the visibility of the messages, feed,
        // score, jobs, trips and status tabs.
        final SessionManager sessionManager = getTeamManager();
        final boolean showMessages = sessionManager.canShowChat(getContext());
        final boolean showBroadcasts = sessionManager.canShowAnnouncements(getContext());

        messagesLayout = view.findViewById(R.id.layout_messages);
        TextView messagesTitle = view.findViewById(R.id.title_messages);
        messagesTitle.setTypeface(tabFont);
        messagesTitle.setTextColor(colors);
        // Every tab's title is set to GONE here, so only the icons show.
        messagesTitle.setVisibility(View.GONE);
        ImageView messagesIcon = view.findViewById(R.id.image_messages);
        Drawable messagesDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_messages);
        messagesIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(messagesDrawable, colors));

        // The messages tab appears if chat or announcements are allowed; when only announcements
        // are allowed, its title reads News instead.
        if (showMessages || showBroadcasts) {
            messagesLayout.setOnClickListener(new MessagesClickListener(this));
            if (!showMessages) {
                messagesTitle.setText(R.string.News);
            }
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            messagesLayout.setVisibility(View.GONE);
        }

        // The feed tab, like the jobs tab, also needs getIdentityManager().hasOrganizations() to
        // be true.
        final boolean showFeed = (getTeamManager().canShowFeed(getContext()) && getIdentityManager().hasOrganizations());

        feedLayout = view.findViewById(R.id.layout_feed);
        TextView feedTitle = view.findViewById(R.id.title_feed);
        feedTitle.setTypeface(tabFont);
        feedTitle.setTextColor(colors);
        feedTitle.setVisibility(View.GONE);
        ImageView feedIcon = view.findViewById(R.id.image_feed);
        Drawable feedDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_feed);
        feedIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(feedDrawable, colors));
        // Hidden tabs use GONE, so the remaining tabs take the freed space, and they get no click
        // listener.
        if (showFeed) {
            feedLayout.setOnClickListener(new JobLogsClickListener(this));
            feedLayout.setVisibility(View.VISIBLE);
        } else {
            feedLayout.setVisibility(View.GONE);
        }

        // Scores depend only on the session permission, with no organization check.
        final boolean showScores = getTeamManager().canShowScores(getContext());

        scoreLayout = view.findViewById(R.id.layout_score);
        TextView scoreTitle = view.findViewById(R.id.title_score);
        scoreTitle.setTypeface(tabFont);
        scoreTitle.setTextColor(colors);
        scoreTitle.setVisibility(View.GONE);
        ImageView scoreIcon = view.findViewById(R.id.image_score);
        Drawable scoreDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_score);
        scoreIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(scoreDrawable, colors));
        if (showScores) {
            scoreLayout.setOnClickListener(new ScoreButtonListener(this));
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }

        final boolean showJobs = (getTeamManager().canShowJobs(getContext()) && getIdentityManager().hasOrganizations());
        jobsLayout = view.findViewById(R.id.layout_jobs);
        TextView jobsTitle = view.findViewById(R.id.title_jobs);
        jobsTitle.setTypeface(tabFont);
        jobsTitle.setTextColor(colors);
        jobsTitle.setVisibility(View.GONE);
        ImageView jobsIcon = view.findViewById(R.id.image_jobs);
        Drawable jobsDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_jobs);
        jobsIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(jobsDrawable, colors));
        if (showJobs) {
            jobsLayout.setOnClickListener(new JobsClickListener(this));
            jobsLayout.setVisibility(View.VISIBLE);
        } else {
            jobsLayout.setVisibility(View.GONE);
        }

        // Trips likewise depend only on canShowTrips.
        final boolean showTrips = getTeamManager().canShowTrips(getContext());
        tripsLayout = view.findViewById(R.id.layout_trips);
        TextView tripsTitle = view.findViewById(R.id.title_trips);
        tripsTitle.setTypeface(tabFont);
        tripsTitle.setTextColor(colors);
        tripsTitle.setVisibility(View.GONE);
        ImageView tripsIcon = view.findViewById(R.id.image_trips);
        Drawable tripsDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_trips);
        tripsIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(tripsDrawable, colors));
        if (showTrips) {
            tripsLayout.setOnClickListener(new TripsClickListener(this));
            tripsLayout.setVisibility(View.VISIBLE);
        } else {
            tripsLayout.setVisibility(View.GONE);
        }

        // Status visibility comes from canShowStatus alone.
        final boolean showStatus = getTeamManager().canShowStatus(getContext());

        statusLayout = view.findViewById(R.id.layout_status);
        TextView statusTitle = view.findViewById(R.id.title_status);
        statusTitle.setTypeface(tabFont);
        statusTitle.setTextColor(colors);
        statusTitle.setVisibility(View.GONE);
        ImageView statusIcon = view.findViewById(R.id.image_status);
        Drawable statusDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_status);
        statusIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(statusDrawable, colors));
        if (showStatus) {
            statusLayout.setOnClickListener(new StatusClickListener(this));
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.GONE);
        }

        // The data collection tab is controlled by AppConfig rather than by the session's
        // permissions.
        final boolean showCollection = AppConfig.isDataCollectionEnabled(getContext());

        this.collectorLayout = view.findViewById(R.id.layout_collector);
        TextView collectorTitle = view.findViewById(R.id.title_collector);
        collectorTitle.setTypeface(tabFont);
        collectorTitle.setTextColor(colors);
        collectorTitle.setVisibility(View.GONE);
        ImageView collectorIcon = view.findViewById(R.id.image_collector);
        Drawable collectorDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_status);
        collectorIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(collectorDrawable, colors));
        if (showCollection) {
            collectorLayout.setOnClickListener(new CollectorClickListener(this));
            collectorLayout.setVisibility(View.VISIBLE);
        } else {
            collectorLayout.setVisibility(View.GONE);
        }

        settingsLayout = view.findViewById(R.id.layout_settings);
        TextView settingsTitle = view.findViewById(R.id.title_settings);
        settingsTitle.setTypeface(tabFont);
        settingsTitle.setTextColor(colors);
        settingsTitle.setVisibility(View.GONE);
        ImageView settingsIcon = view.findViewById(R.id.image_settings);
        Drawable settingsDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.tb_settings);
        settingsIcon.setImageDrawable(app.util.AppUtils.tintDrawableList(settingsDrawable, colors));
        // Settings is always visible and clickable, with no permission check.
        settingsLayout.setOnClickListener(new SettingsClickListener(this));

        messagesBadge = view.findViewById(R.id.badge_messages);
        // INVISIBLE rather than GONE keeps each badge's space, so a count appearing does not shift
        // the layout.
        messagesBadge.setVisibility(View.INVISIBLE);

        jobsBadge = view.findViewById(R.id.badge_jobs);
        jobsBadge.setVisibility(View.INVISIBLE);

        // register for job update events
        IntentFilter filter = new IntentFilter();
        // Either action makes jobUpdateReceiver refresh the jobs badge.
        filter.addAction("com.talvolia.broadcast.JOB_UPDATE");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");

        // The receiver is registered only while attached to an activity, and onDestroy unregisters
        // it under the same condition.
        FragmentActivity context = getActivity();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(jobUpdateReceiver, filter);
        }

        ViewModelProvider viewModeProvider = new ViewModelProvider(this);
        // The view model is obtained through ViewModelProvider(this), so it is scoped to this
        // fragment.
        DialogUnreadCountViewModel viewModel = viewModeProvider.get(DialogUnreadCountViewModel.class);
        viewModel.unreadCount.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // A null count counts as 0. Above 99 the badge reads 99+, so 150 gives '99+' and
                // 12 gives '12', and a count of 0 hides the badge.
                long unreadCount = (count == null) ? 0 : count;
                if (messagesBadge != null) {
                    String countStr = (unreadCount > 99) ? "99+" : String.valueOf(unreadCount);
                    messagesBadge.setText(countStr);
                    messagesBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
         });
    }

    @Override
    public void onDestroy()
    {
        FragmentActivity context = getActivity();
        if (context != null) {
            // Pairs with the registration in initViews; otherwise LocalBroadcastManager would keep
            // holding this receiver and, through it, the fragment.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(jobUpdateReceiver);
        }

        super.onDestroy();
    }

    /**
     * Maps the Section ordinal to a tab: 1 feed, 2 messages, 3 score, 4 jobs, 5 trips, 6 status, 7
     * collector and 8 settings. Because this follows declaration order in Section, reordering that
     * enum changes which tab is selected. Hidden tabs are set as well, and the method ends by
     * refreshing the jobs badge.
     */
    public final void selectTab(Section tab)
    {
        switch (tab.ordinal()) {
            case 1:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(true);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case 2:
                messagesLayout.setSelected(true);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case 3:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(true);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case 4:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(true);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case 5:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(true);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case 6:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(true);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;

            case 7:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(true);
                settingsLayout.setSelected(false);
                break;

            case 8:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(true);
                break;

            // Ordinal 0 and any ordinal above 8 land here, leaving no tab selected.
            default:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
        }

        refreshJobsBadge();
    }

    // Checks to see if the Sections state has changed
    @Override
    public void onResume()
    {
        // The superclass runs first, before the section state is compared.
        super.onResume();

        FragmentActivity activity = getActivity();
        // Only a BaseTtActivity host carries a section state; other hosts leave the selection as
        // it is.
        if (activity instanceof BaseTtActivity) {
            Section state = ((BaseTtActivity)activity).state;
            // Comparing with currentTab avoids reselecting on every resume, which also means the
            // jobs badge refreshes here only when the section changed.
            if (state != currentTab) {
                currentTab = state;
                selectTab(state);
            }
        }
    }

    // Job UI Helper

    public final void refreshJobsBadge()
    {
        // Returns if called before initViews has found the badge.
        if (this.jobsBadge == null) {
            return;
        }

        JobManager manager = getJobManager();
        // Without a JobManager the count stays 0 and the badge is hidden.
        Long count = 0L;
        if (manager != null) {
            count = manager.getActiveJobCount();
        }

        // Same cap as the messages badge: 100 shows '99+' and 99 shows '99'.
        String countStr = (count > 99) ? "99+" : String.valueOf(count);

        this.jobsBadge.setText(countStr);
        this.jobsBadge.setVisibility((count > 0) ? View.VISIBLE : View.INVISIBLE);
    }


    // Local receiver of Job update broadcasts
    // The purpose of this receiver is to refresh the jobs badge when jobs change
    public BroadcastReceiver jobUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent or a null action is ignored before the action is compared.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // The filter already limits delivery to these two actions, and this check repeats it,
            // so adding an action to the filter alone will not refresh the badge.
            if (action.equals("com.talvolia.broadcast.JOB_LIST_UPDATE") || action.equals("com.talvolia.broadcast.JOB_UPDATE")) {
                // LocalBroadcastManager delivers on the main thread, so updating the badge view
                // from here is allowed.
                refreshJobsBadge();
            }
        }
    };
}
