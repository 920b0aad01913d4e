/*
 * Lists every schedule the session may show, each with an on/off-duty toggle and a state text row,
 * and opens ScheduleActivity for a tapped row. onResumeFragments rebuilds the list from the
 * schedule service and asks for fresh overrides. A toggle forces the state through the
 * organisation service and then rebuilds the list. Each row's listener id is the schedule's
 * position in schedules, so the callbacks map ids back by index.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import app.core.IntSelectionListener;
import app.core.ValueChangeListener;
import app.datamodel.parcel.ScheduleParcel;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.SchedulesLoadListener;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;
import app.ui.TextRowFragment;
import app.ui.ToggleButtonRowFragment;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

public class SchedulesActivity extends BaseTtActivity implements IntSelectionListener, ValueChangeListener {

    public List<BWSchedule> schedules = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void initWithServices(ServiceFactory services) {
        topLayout.removeAllViews();
        scrollLayout.removeAllViews();

        HeaderFragment newFragment = HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.Schedules), true);
        addToHeader(newFragment);
    }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    /**
     * Replaces the list and rebuilds the scroll layout with four fragments per visible schedule.
     * Hidden schedules still use up their index, so ids stay aligned: if only schedules 0 and 2
     * are shown, the second toggle reports id 2.
     */
    public final void refreshSchedules() {
        schedules = getScheduleService().getSchedules();
        scrollLayout.removeAllViews();

        SessionManager session = getSessionManager();

        for(int i=0;i<schedules.size();i++) {
            BWSchedule schedule = schedules.get(i);
            if(!session.canShowSchedule(schedule.getOrgId())) {
                continue;
            }

            SubHeaderFragment subHeader = SubHeaderFragment.newTextInstance(schedule.getName());
            commitFragment(scrollLayout.getId(), subHeader, null);

            boolean isOnDuty = schedule.isOnDutyNow();
            ToggleButtonRowFragment row = ToggleButtonRowFragment.newInstance(i,
                    getResources().getString(isOnDuty ? R.string.on_duty : R.string.off_duty),
                    isOnDuty);
            commitFragment(scrollLayout.getId(), row, null);

            TextRowFragment tmpfr = TextRowFragment.newInstance(i, schedule.getScheduleStateText(this), true);
            commitFragment(scrollLayout.getId(), tmpfr, null);

            DividerFragment ruler = new DividerFragment();
            commitFragment(scrollLayout.getId(), ruler, null);
        }
    }

    @Override
    public void onValueChanged(int id, boolean b) {
        // Ids outside the current list are ignored, for example when the list shrank after a
        // rebuild.
        if(schedules.size()<=id) {
            return;
        }
        BWSchedule schedule = schedules.get(id);
        OrganizationService service = (OrganizationService)getServiceLocator().getService(2);
        // Checked forces the schedule on duty and unchecked forces it off duty. The rebuild that
        // follows refreshes the row labels and state text.
        service.updateScheduleState(schedule, b ?
                    BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY :
                    BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);

        refreshSchedules();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        refreshSchedules();
        getScheduleService().refreshOverrides(new SchedulesLoadListener(this), false);
    }

    @Override
    public void onSelected(int id) {
        if(schedules.size()<=id) {
            return;
        }
        BWSchedule schedule = schedules.get(id);
        final Intent intent = new Intent(this, ScheduleActivity.class);

        Bundle conData = new Bundle();
        // This key is the one ScheduleActivity reads its schedule from.
        conData.putParcelable("BWScheduleParcelable", new ScheduleParcel(schedule));
        intent.putExtras(conData);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void loadData() {
    }
}
