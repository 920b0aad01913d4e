/*
 * Shows one schedule passed in the launching intent. It offers a toggle between following work
 * hours and being forced on duty. When the organisation also has a pending schedule, it adds tabs
 * that switch between the current and the suggested work-hour views, plus a comparison panel.
 * initWithServices builds the whole screen and stores the fragments in fields. The later callbacks
 * use listener ids 231 (toggle) and 765 (tabs) to find and show, hide or update those fragments.
 * The fields stay null when no parcel or schedule arrives, or when no pending schedule matches.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.core.IntPairCallback;
import app.core.ScheduleCallback;
import app.core.ScheduleChangeListener;
import app.core.ValueChangeListener;
import app.datamodel.parcel.ScheduleParcel;
import app.fleet.ui.BaseTtActivity;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.ApplySuggestedScheduleFragment;
import app.ui.HeaderFragment;
import app.ui.SegmentedControlFragment;
import app.ui.SetWorkHoursFragment;
import app.ui.SubHeaderFragment;
import app.ui.ToggleButtonRowFragment;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class ScheduleActivity extends BaseTtActivity implements ValueChangeListener, IntPairCallback,ScheduleChangeListener,ScheduleCallback {

    public SetWorkHoursFragment suggestedScheduleFragment;
    public SetWorkHoursFragment usedScheduleFragment;

    public ApplySuggestedScheduleFragment comparisonFragment;
    public BWSchedule suggestedSchedule;
    public BWSchedule usedSchedule;

    public SegmentedControlFragment tabFragment;

    @Override
    public void initWithServices(ServiceFactory services) {
        // All three layouts are emptied first, so each run of this method starts from empty
        // containers.
        topLayout.removeAllViews();
        scrollLayout.removeAllViews();
        bottomLayout.removeAllViews();

        ScheduleParcel parcel = getIntent().getParcelableExtra("BWScheduleParcelable");
        // Both early returns leave the screen empty and every fragment field null, and the
        // callbacks below rely on those fields.
        if(parcel==null) {
            return;
        }

        BWSchedule schedule = (BWSchedule) parcel.value;
        if(schedule==null) {
            return;
        }

        usedSchedule = schedule;

        // The same service slot, cast the same way, is used again in onValueChanged to write the
        // toggle state.
        OrganizationService service = (OrganizationService)getServiceLocator().getService(2);
        int orgId = schedule.getOrgId();

        // pending schedule of the same organisation, if any
        BWSchedule suggested = null;
        ArrayList<BWSchedule> list = service.pendingSchedules;
        // The service's list is locked while it is scanned, so the scan lines up with other code
        // that locks the same list; the first matching organisation wins.
        synchronized (list) {
            for (BWSchedule item : list) {
                if (item.getOrgId() == orgId) {
                    suggested = item;
                    break;
                }
            }
        }
        suggestedSchedule = suggested;

        HeaderFragment newFragment = HeaderFragment.newInstanceWithBackButton(schedule.getName(), true);
        addToHeader(newFragment);

        SubHeaderFragment subHeader = SubHeaderFragment.newInstance("", false, true, (int)getResources().getDimension(R.dimen.view_size_10_dip));
        commitFragment(scrollLayout.getId(), subHeader, null);

        // Listener id 231 routes toggle changes to onValueChanged; the row starts checked only
        // when the schedule state is USE_WORK_HOURS.
        ToggleButtonRowFragment row = ToggleButtonRowFragment.newInstance(231, getResources().getString(R.string.use_work_hours),
                schedule.getState() == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        commitFragment(scrollLayout.getId(), row, null);

        subHeader = SubHeaderFragment.newInstance("", false, true, (int)getResources().getDimension(R.dimen.view_size_15_dip));
        commitFragment(scrollLayout.getId(), subHeader, null);

        if(suggestedSchedule!=null) {
            String str1 = getResources().getString(R.string.My_shedule);
            String str2 = getResources().getString(R.string.Expected_hours);
            SegmentedControlFragment segmented = new SegmentedControlFragment();
            Bundle args = new Bundle();
            // Id 765 sends tab changes to onPairChanged, and the initial index 0 is the
            // used-schedule tab.
            args.putInt("KeyListenerId", 765);
            args.putInt("KeyInitialCheckIndex", 0);
            // If either title string is null, the tab control is dropped and tabFragment ends up
            // null.
            if(str1!=null && str2!=null) {
                args.putString("KeyTitle0", str1);
                args.putString("KeyTitle1", str2);
                segmented.setArguments(args);
            }
            else {
                segmented = null;
            }
            tabFragment = segmented;
            addToScroll(tabFragment);

            subHeader = SubHeaderFragment.newInstance("", false, true, (int)getResources().getDimension(R.dimen.view_size_5_dip));
            commitFragment(scrollLayout.getId(), subHeader, null);

            // The suggested fragment is hidden with hideFragment, which matches initial index 0
            // just as onPairChanged does for pair 0.
            suggestedScheduleFragment = SetWorkHoursFragment.newInstance(suggestedSchedule);
            addToScroll(suggestedScheduleFragment);
            hideFragment(suggestedScheduleFragment);
        }

        // The used-schedule view is added after the suggested one and is left visible, so it is
        // what the user sees first.
        usedScheduleFragment = SetWorkHoursFragment.newInstance(usedSchedule);
        addToScroll(usedScheduleFragment);

        if(suggestedSchedule!=null) {
            BWSchedule used = usedSchedule;
            ApplySuggestedScheduleFragment fragment = new ApplySuggestedScheduleFragment();
            Bundle args = new Bundle();
            ApplySuggestedScheduleFragment result = null;
            // At this point both schedules are non-null, because of the early returns and the
            // enclosing check, so both are packed into the comparison fragment's arguments.
            if(used!=null && suggestedSchedule!=null) {
                args.putParcelable("KeyScheduleUsed", new ScheduleParcel(used));
                args.putParcelable("KeyScheduleSuggested", new ScheduleParcel(suggestedSchedule));
                fragment.setArguments(args);
                result = fragment;
            }
            comparisonFragment = result;
            addToScroll(comparisonFragment);
        }
    }

    @Override
    public void refreshViews() {
        // A refresh request closes the screen instead of redrawing it.
        onBackPressed();
    }

    @Override
    public void onScheduleChanged(BWSchedule schedule, BWSchedule schedule1) {
        // The used view is rebound first. Then, if any tab is checked (a RadioGroup reports -1
        // when none is), the tabs are reset to index 0 and the listener is notified, so the
        // freshly bound used view is the one on display.
        usedScheduleFragment.bindSchedule(schedule);
        SegmentedControlFragment tabs = tabFragment;
        if(tabs.radioGroup.getCheckedRadioButtonId()>=0) {
            tabs.selectOption(0);
            tabs.listener.onPairChanged(tabs.listenerId, 0);
        }
    }

    @Override
    public void onValueChanged(int id, boolean b) {
        if(id==231) {
            if(usedSchedule!=null) {
                OrganizationService service = (OrganizationService) getServiceLocator().getService(2);
                // Checked maps to USE_WORK_HOURS and unchecked to FORCE_ON_DUTY; this screen never
                // sets FORCE_OFF_DUTY.
                service.updateScheduleState(usedSchedule, b ?
                        BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS :
                        BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onScheduleSelected(BWSchedule schedule) {
        if(comparisonFragment!=null) {
            // Only non-suggested selections replace the comparison's used schedule, and then its
            // buttons are recomputed.
            if(!schedule.getSuggested()) {
                comparisonFragment.usedSchedule = schedule;
                comparisonFragment.updateButtons();
            }
        }
    }

    @Override
    public void onPairChanged(int id, int pair) {
        if(id==765) {
            // Pair 0 hides the suggested fragment with hideFragment and shows the used one. Pair 1
            // does the reverse.
            if(pair==0) {
                hideFragment(suggestedScheduleFragment);
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction trans = supportFragmentManager.beginTransaction();
                trans.show(usedScheduleFragment);
                trans.commit();
                // Pending transactions are run at once, so the hide and the show take effect
                // together in this call.
                getSupportFragmentManager().executePendingTransactions();
            }
            else
            if(pair==1) {
                hideFragment(usedScheduleFragment);
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction trans = supportFragmentManager.beginTransaction();
                trans.show(suggestedScheduleFragment);
                trans.commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    @Override
    public void loadData() {
    }
}
