/*
 * Reads schedules from parcelable arguments, sets the panel's starting height and hands the list
 * to setSchedules, which either hides the panel or builds a new pager adapter and shows it. Every
 * height change goes through animateHeight, which notifies the listener at once when the panel is
 * already at the target height, and otherwise posts a PanelCollapseRunnable after 500 ms whose end
 * listener calls notifyListener. Page selection writes the static currentIndex, which is shared by
 * every instance and passed back into setSchedules when the views are built again.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.List;

import app.core.PageNavigationListener;
import app.datamodel.parcel.ScheduleParcel;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

/**
 * Pager of schedules in a panel that is 0 px high when hidden and 75 dip when shown; the selected
 * schedule is reported to the host through PageNavigationListener.
 */
public class ScheduleListFragment extends BaseFragment {
    public RelativeLayout mainLayout;
    public ViewPager pager;
    public int listenerId;
    public PageNavigationListener listener;
    public List<BWSchedule> schedules = new ArrayList<>();
    /**
     * Static, so it outlives one fragment instance; initViews passes it to setSchedules, which
     * resets it to 0 when it is out of range.
     */
    public static int currentIndex = 0;

    /**
     * Each schedule is wrapped in a ScheduleParcel so the list can be stored in the arguments
     * bundle and read back in initViews.
     */
    public static ScheduleListFragment newInstance(List<BWSchedule> schedules, int listenerId) {
        ScheduleListFragment f = new ScheduleListFragment();
        Bundle args = new Bundle();
        args.putInt("listenerId", listenerId);

        ArrayList<ScheduleParcel> parcels = new ArrayList<>();

        for (BWSchedule schedule : schedules) {
            ScheduleParcel parcel = new ScheduleParcel(schedule);
            parcels.add(parcel);
        }

        args.putParcelableArrayList("schedules", parcels);

        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_schedules;
    }

    @Override
    public void initViews(ServiceFactory sf, View view) {
        // Arguments are expected to come from newInstance; without a listenerId the id is 0.
        listenerId = getArguments().getInt("listenerId", 0);

        mainLayout = view.findViewById(R.id.layout_main);
        pager = view.findViewById(R.id.pager);

        // This local list shadows the field; parcels whose value is null are dropped.
        List<BWSchedule> schedules = new ArrayList<>();
        ArrayList<ScheduleParcel> parcels = getArguments().getParcelableArrayList("schedules");

        // Without a schedule list the method returns before sizing the panel or setting an
        // adapter.
        if (parcels == null) {
            return;
        }

        for (int i = 0; i < parcels.size(); ++i) {
            BWSchedule schedule = parcels.get(i).value;
            if (schedule != null) {
                schedules.add(schedule);
            }
        }

        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        // The start height is set directly, with no animation, so setSchedules usually finds start
        // and end equal and notifies the listener at once.
        params.height = (schedules.isEmpty() || !getTeamManager().canShowSchedules()) ? 0 : (int)getResources().getDimension(R.dimen.view_size_75_dip);
        mainLayout.setLayoutParams(params);

        setSchedules(schedules, currentIndex);
    }

    /**
     * enabled true means hide (target 0). For example, a panel at 0 asked to show posts a runnable
     * that animates up to 75 dip after 500 ms, while a panel already at 75 dip notifies at once.
     */
    public final void animateHeight(boolean enabled) {
        int endHeight = (int)(enabled ? 0 : getResources().getDimension(R.dimen.view_size_75_dip));
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();

        int startheight = params.height;

        if (endHeight == startheight) {
            // We won't trigger an animation end if there's no animation, so do it manually.
            notifyListener(enabled);
        } else {
            // The no-argument Handler uses the current thread's Looper, so this must be called on
            // a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new PanelCollapseRunnable(this, params, startheight, endHeight, enabled), 500);
        }
    }

    /**
     * With disabled false the schedule at currentIndex is read, so the list must not be empty
     * then; disabled true reports an empty name and 0.
     */
    public final void notifyListener(boolean disabled) {
        if (listener != null) {
            if (disabled) {
                listener.onPageShown(listenerId, "", 0);
            } else {
                BWSchedule schedule = schedules.get(currentIndex);
                listener.onPageShown(listenerId, schedule.getName(), schedule.getOrgId());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement PageNavigationListener; otherwise listener stays
            // null and no page is ever reported.
            listener = (PageNavigationListener)context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    public void showNext() {
        int idx = currentIndex + 1;
        // With 3 schedules and currentIndex 2, idx 3 fails the bounds check and nothing happens; a
        // valid move reaches onPageSelected, which updates currentIndex.
        if (idx >= 0 && idx < schedules.size()) {
            if (pager != null) {
                pager.setCurrentItem(idx);
            }
        }
    }

    public void showPrevious() {
        // At index 0 the target is -1, so the call is ignored.
        int idx = currentIndex - 1;
        if (idx >= 0 && idx < schedules.size()) {
            if (pager != null) {
                pager.setCurrentItem(idx);
            }
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Both the stored index and the listener follow the page the user lands on.
        public void onPageSelected(int idx) {
            currentIndex = idx;

            if (listener != null) {
                BWSchedule schedule = schedules.get(idx);
                listener.onPageShown(listenerId, schedule.getName(), schedule.getOrgId());
            }
        }
    };

    public void setSchedules(List<BWSchedule> schedules, int newIndex) {
        if (pager == null) {
            return;
        }

        // Hiding leaves the schedules field unchanged and detaches the page listener, so the old
        // pages no longer report selections.
        if (schedules.isEmpty() || !getTeamManager().canShowSchedules()) {
            // Nothing to show: hide the panel
            pager.removeOnPageChangeListener(pageChangeListener);

            animateHeight(true);
            return;
        }

        this.schedules = new ArrayList<>(schedules);

        // An index out of range falls back to the first page; newIndex 5 with 3 schedules gives 0.
        currentIndex = newIndex >= 0 && newIndex < this.schedules.size() ? newIndex: 0;

        // The listener is detached while the adapter and current item change, so these calls fire
        // no onPageSelected; animateHeight then reports the selected schedule.
        pager.removeOnPageChangeListener(pageChangeListener);
        SchedulePagerAdapter adapter = new SchedulePagerAdapter(this.schedules, listenerId, this.getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(pageChangeListener);
        animateHeight(false);
    }

    public class SchedulePagerAdapter extends FragmentPagerAdapter {
        public int listenerId;
        public List<BWSchedule> schedules;
        public SchedulePagerAdapter(List<BWSchedule> schedules, int listenerId, FragmentManager fm) {
            // With this behavior only the current page's fragment is resumed, while the other
            // pages stay at a lower lifecycle state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.schedules = schedules;
            this.listenerId = listenerId;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            try {
                super.startUpdate(container);
            } catch (NullPointerException e) {
                // Ignore a NullPointerException thrown by the superclass
            }
        }

        @Override
        public int getCount() {
            return schedules.size();
        }

        @Override
        public Fragment getItem(int idx) {
            BWSchedule schedule = schedules.get(idx);
            int listenerId = this.listenerId;
            // The first page has no left arrow and the last has no right arrow, so a single
            // schedule gets neither.
            boolean hasLeftArrow = idx != 0;
            boolean hasRightArrow = idx != schedules.size() - 1;
            ScheduleFragment fragment = new ScheduleFragment();
            Bundle args = new Bundle();
            args.putParcelable("schedule", new ScheduleParcel(schedule));
            args.putInt("listenerId", listenerId);
            args.putBoolean("hasLeftArrow", hasLeftArrow);
            args.putBoolean("hasRightArrow", hasRightArrow);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
