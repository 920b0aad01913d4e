/*
 * One page of a schedule pager, showing the BWSchedule read from the "schedule" argument. Left and
 * right arrows report the page's listenerId to a PageNavigationListener host. When the team
 * manager allows showing this schedule's organization, the page shows a duty toggle with on and
 * off labels, the schedule state text, and a work hours panel that opens ScheduleActivity;
 * otherwise those controls are hidden and their listeners cleared. Every duty control here goes
 * through toggleDuty, which flips the toggle, restyles it, sends a forced state to the identity
 * manager and refreshes the state text.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.PageNavigationListener;
import app.datamodel.parcel.ScheduleParcel;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.activities.ScheduleActivity;
import com.talvolia.datamodel.BWSchedule;

import org.aaafoundation.fleet.R;

public class ScheduleFragment extends BaseFragment {

    /**
     * Set in onAttach from the host context.
     */
    public PageNavigationListener listener; // callback to parent on arrow clicks

    /**
     * Filled in by initViews and read by toggleDuty; they stay null when the schedule argument is
     * missing.
     */
    public TextView stateText;
    public ImageButton dutyToggle;
    public BWSchedule schedule;

    @Override
    public int getLayoutId() { return R.layout.fragment_schedule; }

    @Override
    public void initViews(ServiceFactory factory, View rootView) {
        // A missing parcel or an empty value returns before any view is set up, which leaves the
        // layout defaults in place and the fields above null.
        ScheduleParcel scheduleParcel = getArguments().getParcelable("schedule");
        if (scheduleParcel == null) return;
        BWSchedule schedule = (BWSchedule)scheduleParcel.value;
        if (schedule == null) return;
        this.schedule = schedule;

        final boolean hasLeftArrow  = getArguments().getBoolean("hasLeftArrow",false);
        final boolean hasRightArrow  = getArguments().getBoolean("hasRightArrow",false);
        // The same id goes back in both arrow callbacks, so a host with several pages can tell
        // which page sent the click.
        final int fragmentId = getArguments().getInt("listenerId");

        ImageView leftArrowImageView = rootView.findViewById(R.id.image_view_left_arrow);
        // INVISIBLE rather than GONE keeps the arrow's space, so the rest of the row keeps its
        // position.
        leftArrowImageView.setVisibility(hasLeftArrow ? View.VISIBLE : View.INVISIBLE);
        leftArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Left arrow calls onPreviousClicked and right arrow calls onNextClicked. Nothing
                // happens when the host does not implement PageNavigationListener.
                if(listener != null) listener.onPreviousClicked(fragmentId);
            }
        });

        ImageView rightArrowImageView = rootView.findViewById(R.id.image_view_right_arrow);
        rightArrowImageView.setVisibility(hasRightArrow ? View.VISIBLE : View.INVISIBLE);
        rightArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(listener != null) listener.onNextClicked(fragmentId);
            }
        });

        TextView titleText = rootView.findViewById(R.id.title_text_view);
        final ThemeManager theme = getThemeManager();
        rootView.setBackgroundColor(theme.primaryColor);
        dutyToggle = rootView.findViewById(R.id.on_off_toggle_button);
        // The toggle starts from the schedule's current duty state, and selected means on duty,
        // the same meaning toggleDuty uses.
        dutyToggle.setSelected(schedule.isOnDutyNow());
        getThemeManager().styleToggle(dutyToggle);
        TextView onDutyText = rootView.findViewById(R.id.on_duty_text_view);
        TextView offDutyText = rootView.findViewById(R.id.off_duty_text_view);
        stateText = rootView.findViewById(R.id.text_view);
        final RelativeLayout workHoursLayout = rootView.findViewById(R.id.current_work_hours_layout);
        workHoursLayout.setBackgroundColor(theme.secondaryColor);
        ImageView editImage = rootView.findViewById(R.id.edit_schedule_image_view);

        // Permission is checked for this schedule's organization.
        if (getTeamManager().canShowSchedule(schedule.getOrgId())) {
            titleText.setVisibility(View.INVISIBLE);

            dutyToggle.setVisibility(View.VISIBLE);
            dutyToggle.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The toggle asks for the opposite of its current state, while the two labels
                    // ask for a fixed state, so toggleDuty ignores a label click that matches what
                    // is already shown.
                    toggleDuty(ScheduleFragment.this, !dutyToggle.isSelected());
                }
            });
            onDutyText.setVisibility(View.VISIBLE);
            onDutyText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toggleDuty(ScheduleFragment.this, true);
                }
            });
            offDutyText.setVisibility(View.VISIBLE);
            offDutyText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toggleDuty(ScheduleFragment.this, false);
                }
            });

            stateText.setText(schedule.getScheduleStateText(getContext()));

            workHoursLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BWScheduleParcelable", new ScheduleParcel(schedule));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            });

            workHoursLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent event) {
                    // Press feedback uses the primary color on ACTION_DOWN and the secondary color
                    // on ACTION_UP.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setBackgroundColor(theme.primaryColor);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.setBackgroundColor(theme.secondaryColor);
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });

            editImage.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);

            dutyToggle.setVisibility(View.INVISIBLE);
            // Each control's listener is cleared along with hiding it, so none of these views can
            // reach toggleDuty or ScheduleActivity.
            dutyToggle.setOnClickListener(null);
            onDutyText.setVisibility(View.INVISIBLE);
            onDutyText.setOnClickListener(null);
            offDutyText.setVisibility(View.INVISIBLE);
            offDutyText.setOnClickListener(null);

            stateText.setText(R.string.no_scheldules);

            workHoursLayout.setOnClickListener(null);
            workHoursLayout.setOnTouchListener(null);

            editImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override // save fragment creator callback
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (PageNavigationListener) context;
        } catch (final ClassCastException e) {
            listener = null;
        }
    }

    /**
     * Sets a forced on or off duty state. It does nothing before initViews has set the schedule
     * and toggle, and nothing when the toggle already shows the asked-for state, so
     * updateScheduleState is only called on a real change.
     */
    public static void toggleDuty(ScheduleFragment fragment, boolean onDuty) {
        if (fragment.schedule == null || fragment.dutyToggle == null) return;
        if (onDuty == fragment.dutyToggle.isSelected()) return;

        // styleToggle runs again after setSelected, as it does in initViews, so the style follows
        // the new state.
        fragment.dutyToggle.setSelected(onDuty);
        fragment.getThemeManager().styleToggle(fragment.dutyToggle);

        // Example: onDuty true sends SCHEDULE_STATE_FORCE_ON_DUTY, and false sends
        // SCHEDULE_STATE_FORCE_OFF_DUTY.
        fragment.getIdentityManager().updateScheduleState(fragment.schedule, onDuty ? BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY :
                                BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);

        // The text is read from the schedule after the update call, so it shows whatever state the
        // schedule reports at that point.
        if (fragment.stateText != null) { fragment.stateText.setText(fragment.schedule.getScheduleStateText(fragment.getContext())); }
    }
}
