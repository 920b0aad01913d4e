/*
 * Binds a score report to the fragment's view pager, as a Runnable holding a report callback and a
 * position. It picks the score groups to show, chooses between a group pager and a challenge pager
 * from the position, resets the fragment's page counters, fades the pager in the first time, and
 * keeps currentPage in step with swipes.
 */
package app.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.talvolia.datamodel.BWScoreGroup;
import com.talvolia.datamodel.BWScoreReportType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GroupPagerLoader implements Runnable {

    final ScoreFragment.ReportCallback callback;
    final double position;

    GroupPagerLoader(ScoreFragment.ReportCallback callback, double position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void run() {
        // With no pager there is nothing to bind, so the run ends.
        if (this.callback.fragment.pager == null) {
            return;
        }
        List<BWScoreGroup> listToBind = new ArrayList<>();
        boolean accuScore;
        // With a nonzero fragment orgId only groups whose orgId equals the callback's orgId are
        // kept and AccuScore mode is forced; otherwise every group is used and the mode follows
        // the report type.
        if (this.callback.fragment.orgId != 0) {
            for (BWScoreGroup item : this.callback.report.getBwScoreGroup()) {
                if (item.getOrgId() == this.callback.orgId) {
                    listToBind.add(item);
                }
            }
            accuScore = true;
        } else {
            listToBind = this.callback.report.getBwScoreGroup();
            accuScore = (this.callback.report.getReportType() == BWScoreReportType.ACCUSCORE);
        }

        FragmentPagerAdapter adapter;
        // Group pages are used only at position 0 with at least one group; lastPage is the last
        // index, e.g. 4 groups give 3.
        if (listToBind.size() > 0 && this.position == 0) {
            this.callback.fragment.currentPage = 0;
            this.callback.fragment.lastPage = listToBind.size() - 1;
            // Sorting before the adapter is built fixes the order in which the groups appear as
            // pages.
            Collections.sort(listToBind, BWScoreGroup.COMPARATOR);
            adapter = this.callback.fragment.new ScorePagerAdapter((ArrayList<BWScoreGroup>) listToBind,
                    this.callback.fragment.listenerId,
                    this.callback.fragment.getChildFragmentManager());
        } else {
            // A nonzero position or an empty group list uses the challenge pager, and lastPage 0
            // marks a single-page range.
            this.callback.fragment.currentPage = 0;
            this.callback.fragment.lastPage = 0;
            adapter = this.callback.fragment.new ChallengePagerAdapter(
                    this.callback.fragment.getChildFragmentManager(), accuScore, this.position);
        }

        this.callback.fragment.pager.setAdapter(adapter);

        // Only a pager that is still INVISIBLE is revealed, with a 300 ms fade from transparent to
        // opaque, so later runs swap the adapter without animating again.
        if (this.callback.fragment.pager.getVisibility() ==
                View.INVISIBLE) {
            this.callback.fragment.pager.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            this.callback.fragment.pager.startAnimation(anim);
        }

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentPage so the fragment knows which page is shown.
                GroupPagerLoader.this.callback.fragment.currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        };

        // register the page listener on the pager, replacing the one from an earlier run
        this.callback.fragment.pager.clearOnPageChangeListeners();
        this.callback.fragment.pager.addOnPageChangeListener(listener);
    }

}
