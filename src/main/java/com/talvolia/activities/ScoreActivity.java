/*
 * Builds the score screen: a paged score fragment in the middle, a title and a schedule-list
 * navigator in the header, and an optional tab bar at the bottom. The intent's SHOW_TABS flag
 * decides between the tabbed score section and a stand-alone page with a back button and slide
 * animations. Next and previous clicks arrive with id 1 for the schedule list and id 2 for the
 * score pager. onPageShown stores the shown page's organisation id in orgId, reapplies the cached
 * report and updates the title. The same orgId also feeds the score fragment's arguments during
 * setup.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseSettings;
import app.core.Section;
import app.core.PageNavigationListener;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.ScoreLoadListener;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.ScheduleListFragment;
import app.ui.ScoreFragment;
import app.ui.TabButtonsFragment;

import com.talvolia.datamodel.BWSchedule;
import com.wang.avi.R;

import java.util.ArrayList;
import java.util.Objects;

public class ScoreActivity extends BaseTtActivity implements PageNavigationListener {

    public ScheduleListFragment scheduleListFragment;
    public ScoreFragment scoreFragment;
    public HeaderFragment titleFragment;

    public boolean showTabs;
    public int orgId=0;

    @Override
    public void initWithServices(ServiceFactory services) {
        Intent intent = getIntent();
        // The tabbed layout is the default when the extra is missing.
        showTabs = intent.getBooleanExtra("SHOW_TABS", true);

        if(showTabs) {
            state = Section.SCORE;
        }

        middleLayout.removeAllViews();
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        // The lookup below puts the selected schedule's org in these arguments too. The fragment
        // reads them when its views are built, after this method.
        args.putInt("keyOrgId", orgId);
        // Listener id 2 matches case 2 in onNextClicked and onPreviousClicked. The list's id 1
        // matches case 1.
        args.putInt("listenerId", 2);
        fragment.setArguments(args);
        scoreFragment = fragment;
        addToMiddle(scoreFragment);

        BWSchedule schedule = null;

        ArrayList<BWSchedule> schedules = getScheduleService().getSchedules();

        if (!schedules.isEmpty()) {
            // When the session may not show schedules, schedule stays null and the header falls
            // back to the generic title.
            if (getSessionManager().canShowSchedules()) {
                int tmpId = ScheduleListFragment.currentIndex;
                // A shared index that is out of range falls back to DEFAULT_VALUE: with 3
                // schedules, an index of 5 or -1 selects schedule 0.
                if ((tmpId < 0) || (tmpId >= schedules.size())) {
                    tmpId = DEFAULT_VALUE;
                }
                schedule = schedules.get(tmpId);
                orgId = schedule.getOrgId();
                args.putInt("keyOrgId", orgId);
            }
        }

        topLayout.removeAllViews();

        final String name = getResources().getString(R.string.app_name);
        final String score = getResources().getString(org.aaafoundation.fleet.R.string.score);
        // A manifest meta flag picks the app name over the score label; onPageShown repeats the
        // same choice.
        final boolean useOnlyTitle = app.util.AppUtils.getMetaBoolean(getApplicationContext(), "app.title.for.tab", false);
        String title = (useOnlyTitle)?name:score;

        // The back button appears only when the tab bar is absent.
        titleFragment = HeaderFragment.newInstanceWithBackButton((schedule!=null)?
                                                                    (schedule.getBwOrganisation().getName()):
                                                                    title, !showTabs);
        addToHeader(titleFragment);

        scheduleListFragment = ScheduleListFragment.newInstance(schedules, 1);
        addToHeader(scheduleListFragment);

        bottomLayout.removeAllViews();
        if(showTabs) {
            DividerFragment ruler = new DividerFragment();
            commitFragment(bottomLayout.getId(), ruler, null);

            TabButtonsFragment fr = new TabButtonsFragment();
            commitFragment(bottomLayout.getId(), fr, null);
        }

        // warnings are shown unless jobs can be shown and organisations exist
        boolean denied = true;
        // The do/while(false) lets each failed check break out early, leaving denied true.
        do {
            if (!getSessionManager().canShowJobs(getApplicationContext()))
                break;

            if (!getScheduleService().hasOrganizations())
                break;

            denied = false;
        } while (false);

        if(denied) {
            refreshLogin();
            showPowerSavingWarning();
            showGpsWarning();
            showPushNotifWarning();
        }

    }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    @Override
    public void loadData() {
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onNextClicked(final int id) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 1:
                        if (scheduleListFragment != null) {
                            scheduleListFragment.showNext();
                        }
                        break;

                    case 2:
                        if (scoreFragment != null) {
                            // The target page must stay within 0..lastPage. With currentPage 3 and
                            // lastPage 3, next is 4, so the pager does not move.
                            int next = scoreFragment.currentPage + 1;
                            if (next >= 0 && next <= scoreFragment.lastPage) {
                                ViewPager pager = scoreFragment.pager;
                                if (pager != null) {
                                    pager.setCurrentItem(next);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPreviousClicked(final int id) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 1:
                        if (scheduleListFragment != null) {
                            scheduleListFragment.showPrevious();
                        }
                        break;

                    case 2:
                        if (scoreFragment != null) {
                            // With currentPage 0, previous is -1, so the click is ignored.
                            int previous = scoreFragment.currentPage - 1;
                            if (previous >= 0 && previous <= scoreFragment.lastPage) {
                                ViewPager pager = scoreFragment.pager;
                                if (pager != null) {
                                    pager.setCurrentItem(previous);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requireNonNull throws a NullPointerException before super runs if service slot 30
        // returns null.
        Objects.requireNonNull((BaseSettings)getServiceLocator().getService(30));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(showTabs) {
            // In tabbed mode the screen closes without animation; otherwise it slides out the same
            // way the other screens do.
            overridePendingTransition(0, 0);
        }
        else {
            overridePendingTransition(org.aaafoundation.fleet.R.anim.left_slide_in,
                    org.aaafoundation.fleet.R.anim.right_slide_out);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Overrides are requested again on every resume, and the results come back through
        // ScoreLoadListener.
        getScheduleService().refreshOverrides(new ScoreLoadListener(this), false);
    }

    @Override
    public void onPageShown(final int id, final String title, final int organizationId) {
        // orgId is set before the Runnable is queued, so the Runnable reads the new value. The
        // report is applied only when the score fragment is resumed.
        orgId = organizationId;
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (scoreFragment!=null && scoreFragment.isResumed()) {
                    ScoreReportService service = (ScoreReportService)getServiceLocator().getService(27);
                    scoreFragment.applyReport(service.getCachedReport(), orgId);
                }

                if(titleFragment!=null) {
                    final String name = getResources().getString(R.string.app_name);
                    final String score = getResources().getString(org.aaafoundation.fleet.R.string.score);
                    final boolean useOnlyTitle = app.util.AppUtils.getMetaBoolean(getApplicationContext(), "app.title.for.tab", false);
                    String header = (useOnlyTitle)?name:score;

                    // An empty page title falls back to the same app-name or score header chosen
                    // at setup.
                    titleFragment.setHeaderText(!title.isEmpty() ? title : header);
                }
            }
        });
    }
}
