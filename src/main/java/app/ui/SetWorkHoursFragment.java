/*
 * Shows a weekly work-hours form with a check box, a title and start and end times for each day,
 * and binds it to a BWSchedule passed in the arguments. initViews finds and styles the seven day
 * rows, widens each check box's touch area and wires both time views of each day to a time picker.
 * It then calls bindSchedule when the arguments hold a schedule. bindSchedule stores the schedule,
 * attaches check-box listeners, fills in the times and enables the form unless the schedule is
 * suggested. Check-box changes and picked times (through ScheduleTimeSetListener) update entries
 * and call saveSchedule. saveSchedule hands the save to a background executor and reports the
 * schedule to the host if that host implements ScheduleCallback.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.ScheduleCallback;
import app.core.TypefaceCache;
import app.core.BackgroundExecutor;
import app.datamodel.parcel.ScheduleParcel;
import app.service.ScheduleSaveListener;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWScheduleEntry;

import java.util.HashMap;

import org.aaafoundation.fleet.R;

import androidx.fragment.app.FragmentActivity;

/**
 * Provides the components to save schedule info
 */
public class SetWorkHoursFragment extends BaseFragment {

    /**
     * Set only by bindSchedule. The check-box listeners, ScheduleTimeSetListener and saveSchedule
     * all read this field.
     */
    public BWSchedule schedule;
    public LinearLayout layoutMain;
    public TextView daysText;
    public TextView fromText;
    public TextView toText;
    /**
     * Separator views between the rows; bindSchedule paints all seven black whether or not the
     * form is enabled.
     */
    public View line1;
    public View line2;
    public View line3;
    public View line4;
    public View line5;
    public View line6;
    public View line7;
    /**
     * Each day has a check box, a title and start and end time views. ScheduleTimeSetListener
     * reads these public fields directly to recolor a day.
     */
    public CheckBox monCheckBox;
    public TextView monTitle;
    public TextView monStart;
    public TextView monEnd;
    public CheckBox tuesCheckBox;
    public TextView tuesTitle;
    public TextView tuesStart;
    public TextView tuesEnd;
    public CheckBox wedCheckBox;
    public TextView wedTitle;
    public TextView wedStart;
    public TextView wedEnd;
    public CheckBox thursCheckBox;
    public TextView thursdayTitle;
    public TextView thursdayStart;
    public TextView thursdayEnd;
    public CheckBox friCheckBox;
    public TextView friTitle;
    public TextView friStart;
    public TextView friEnd;
    public CheckBox satCheckBox;
    public TextView satTitle;
    public TextView satStart;
    public TextView satEnd;
    public CheckBox sunCheckBox;
    public TextView sunTitle;
    public TextView sunStart;
    public TextView sunEnd;
    /**
     * The attached context when it implements ScheduleCallback, else null; saveSchedule reports
     * each saved schedule to it.
     */
    public ScheduleCallback listener;

    /**
     * Supplies the layout that holds every view id looked up in initViews.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_work_hours;
    }

    /**
     * Must run before bindSchedule, because bindSchedule and every bound listener use the view
     * fields assigned here.
     */
    @Override
    public void initViews(final ServiceFactory services, View view) {
        // The theme manager styles each day's check box the same way.
        ThemeManager tm = getThemeManager();

        // Only the start and end time views get this font; titles and headers keep the layout's
        // font.
        Typeface regularFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // The first state set matches disabled views because the enabled attribute is negated, and
        // the empty set matches all others. Both map to dark gray, so disabling a label does not
        // change its color.
        ColorStateList disabledColors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{} // enabled
                },
                new int[]{
                        ContextCompat.getColor(requireContext(), R.color.dark_gray), // disabled
                        ContextCompat.getColor(requireContext(), R.color.dark_gray) // enabled
                }
        );

        // The root layout's background is later set to white or light gray by bindSchedule.
        layoutMain = view.findViewById(R.id.layout_main);

        // The three column headers only change enabled state later; their color list keeps them
        // dark gray.
        daysText = view.findViewById(R.id.days_txt);
        daysText.setTextColor(disabledColors);
        fromText = view.findViewById(R.id.from_txt);
        fromText.setTextColor(disabledColors);
        toText = view.findViewById(R.id.to_txt);
        toText.setTextColor(disabledColors);

        // The separators are only looked up here; bindSchedule colors them.
        line1 = view.findViewById(R.id.line_1);
        line2 = view.findViewById(R.id.line_2);
        line3 = view.findViewById(R.id.line_3);
        line4 = view.findViewById(R.id.line_4);
        line5 = view.findViewById(R.id.line_5);
        line6 = view.findViewById(R.id.line_6);
        line7 = view.findViewById(R.id.line_7);

        // Each day repeats these steps: style the check box, set the time font and colors, widen
        // the touch target and bind a picker to both time views.
        monCheckBox = view.findViewById(R.id.mon_check_box);
        tm.styleCheckBox(monCheckBox);
        monTitle = view.findViewById(R.id.mon_txt);
        monStart = view.findViewById(R.id.mon_start_time);
        monEnd = view.findViewById(R.id.mon_end_time);
        monStart.setTypeface(regularFont);
        monEnd.setTypeface(regularFont);
        monTitle.setTextColor(disabledColors);
        monStart.setTextColor(disabledColors);
        monEnd.setTextColor(disabledColors);
        // The row layout around the check box becomes its enlarged touch area.
        LinearLayout monLayout = view.findViewById(R.id.mon_check_box_layout);
        bindTouchDelegate(monCheckBox, monLayout);
        // The call with true binds the start view and the call with false binds the end view. The
        // day code must match a case in ScheduleTimeSetListener, or that listener recolors the
        // Sunday views instead.
        bindTimePicker("M", monStart, monEnd, true);
        bindTimePicker("M", monStart, monEnd, false);

        tuesCheckBox = view.findViewById(R.id.tues_check_box);
        tm.styleCheckBox(tuesCheckBox);
        tuesTitle = view.findViewById(R.id.tues_txt);
        tuesStart = view.findViewById(R.id.tues_start_time);
        tuesStart.setTypeface(regularFont);
        tuesEnd = view.findViewById(R.id.tues_end_time);
        tuesEnd.setTypeface(regularFont);
        tuesTitle.setTextColor(disabledColors);
        tuesStart.setTextColor(disabledColors);
        tuesEnd.setTextColor(disabledColors);
        LinearLayout tuesLayout = view.findViewById(R.id.tues_check_box_layout);
        bindTouchDelegate(tuesCheckBox, tuesLayout);
        bindTimePicker("TU", tuesStart, tuesEnd, true);
        bindTimePicker("TU", tuesStart, tuesEnd, false);

        wedCheckBox = view.findViewById(R.id.wed_check_box);
        tm.styleCheckBox(wedCheckBox);
        wedTitle = view.findViewById(R.id.wed_txt);
        wedStart = view.findViewById(R.id.wed_start_time);
        wedStart.setTypeface(regularFont);
        wedEnd = view.findViewById(R.id.wed_end_time);
        wedEnd.setTypeface(regularFont);
        wedTitle.setTextColor(disabledColors);
        wedStart.setTextColor(disabledColors);
        wedEnd.setTextColor(disabledColors);
        LinearLayout wedLayout = view.findViewById(R.id.wed_check_box_layout);
        bindTouchDelegate(wedCheckBox, wedLayout);
        bindTimePicker("W", wedStart, wedEnd, true);
        bindTimePicker("W", wedStart, wedEnd, false);

        thursCheckBox = view.findViewById(R.id.thurs_check_box);
        tm.styleCheckBox(thursCheckBox);
        thursdayTitle = view.findViewById(R.id.thurs_txt);
        thursdayStart = view.findViewById(R.id.thurs_start_time);
        thursdayStart.setTypeface(regularFont);
        thursdayEnd = view.findViewById(R.id.thurs_end_time);
        thursdayEnd.setTypeface(regularFont);
        thursdayTitle.setTextColor(disabledColors);
        thursdayStart.setTextColor(disabledColors);
        thursdayEnd.setTextColor(disabledColors);
        LinearLayout thursLayout = view.findViewById(R.id.thurs_check_box_layout);
        bindTouchDelegate(thursCheckBox, thursLayout);
        bindTimePicker("TH", thursdayStart, thursdayEnd, true);
        bindTimePicker("TH", thursdayStart, thursdayEnd, false);

        friCheckBox = view.findViewById(R.id.fri_check_box);
        tm.styleCheckBox(friCheckBox);
        friTitle = view.findViewById(R.id.fri_txt);
        friStart = view.findViewById(R.id.fri_start_time);
        friStart.setTypeface(regularFont);
        friEnd = view.findViewById(R.id.fri_end_time);
        friEnd.setTypeface(regularFont);
        friTitle.setTextColor(disabledColors);
        friStart.setTextColor(disabledColors);
        friEnd.setTextColor(disabledColors);
        LinearLayout friLayout = view.findViewById(R.id.fri_check_box_layout);
        bindTouchDelegate(friCheckBox, friLayout);
        bindTimePicker("F", friStart, friEnd, true);
        bindTimePicker("F", friStart, friEnd, false);

        satCheckBox = view.findViewById(R.id.sat_check_box);
        tm.styleCheckBox(satCheckBox);
        satTitle = view.findViewById(R.id.sat_txt);
        satStart = view.findViewById(R.id.sat_start_time);
        satStart.setTypeface(regularFont);
        satEnd =  view.findViewById(R.id.sat_end_time);
        satEnd.setTypeface(regularFont);
        satTitle.setTextColor(disabledColors);
        satStart.setTextColor(disabledColors);
        satEnd.setTextColor(disabledColors);
        LinearLayout satLayout = view.findViewById(R.id.sat_check_box_layout);
        bindTouchDelegate(satCheckBox, satLayout);
        bindTimePicker("SA", satStart, satEnd, true);
        bindTimePicker("SA", satStart, satEnd, false);

        sunCheckBox = view.findViewById(R.id.sun_check_box);
        tm.styleCheckBox(sunCheckBox);
        sunTitle = view.findViewById(R.id.sun_txt);
        sunStart = view.findViewById(R.id.sun_start_time);
        sunStart.setTypeface(regularFont);
        sunEnd =  view.findViewById(R.id.sun_end_time);
        sunEnd.setTypeface(regularFont);
        sunTitle.setTextColor(disabledColors);
        sunStart.setTextColor(disabledColors);
        sunEnd.setTextColor(disabledColors);
        LinearLayout sunLayout = view.findViewById(R.id.sun_check_box_layout);
        bindTouchDelegate(sunCheckBox, sunLayout);
        bindTimePicker("SU", sunStart, sunEnd, true);
        bindTimePicker("SU", sunStart, sunEnd, false);

        // newInstance always sets arguments before returning a fragment, and puts a ScheduleParcel
        // under KeySchedule.
        ScheduleParcel scheduleParcel = getArguments().getParcelable("KeySchedule");
        // A missing parcel and a parcel holding null are treated the same way.
        BWSchedule schedule = scheduleParcel == null ? null : scheduleParcel.value;
        // Without a schedule the views stay unbound: no check-box listeners, default times, and
        // the layout's own enabled state.
        if (schedule == null)
            return;
        else
            bindSchedule(schedule);
    }

    /**
     * Lets a touch anywhere on the layout reach the check box
     */
    public void bindTouchDelegate(final CheckBox checkBox, final View layout) {
        // Post in the parent's message queue to make sure the parent lays out its children before we call getHitRect()
        layout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so the rectangle holds the layout's real bounds rather than
                // zeros.
                Rect touchableItem = new Rect();
                layout.getHitRect(touchableItem);
                // Touches inside the layout's hit rectangle are forwarded to the check box, making
                // the whole row toggle it.
                TouchDelegate touchDelegate = new TouchDelegate(touchableItem, checkBox);
                layout.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Returns null instead of a fragment when schedule is null, so callers must check the result
     * before showing it.
     */
    public static SetWorkHoursFragment newInstance(BWSchedule schedule) {
        SetWorkHoursFragment frag = new SetWorkHoursFragment();

        Bundle arguments = new Bundle();
        // The schedule is wrapped in a ScheduleParcel because Bundle can only store Parcelable
        // values; initViews unwraps it from the same key.
        if (schedule != null)
            arguments.putParcelable("KeySchedule", new ScheduleParcel(schedule));
        else
            return null;
        frag.setArguments(arguments);

        return frag;
    }

    /**
     * Any context that does not implement ScheduleCallback leaves the listener null, so saves
     * still run but are not reported.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is attempted instead of an instanceof check, and the ClassCastException is the
        // not-a-callback case.
        try {
            listener = (ScheduleCallback) context;
        }
        catch (ClassCastException e) {
            listener = null;
        }
    }

    /**
     * Suggested schedules are never saved or reported. Otherwise the save is handed to
     * BackgroundExecutor as a ScheduleSaveListener with the identity manager. The callback then
     * gets the same schedule object right after that hand-off.
     */
    public final void saveSchedule() {
        // If not a suggested schedule
        if (!schedule.getSuggested()) {
            if (schedule != null)
                BackgroundExecutor.execute(new ScheduleSaveListener(getIdentityManager(), schedule));
            // The callback is optional; see onAttach.
            if (listener != null)
                listener.onScheduleSelected(schedule);
        }
    }

    /**
     * Saves whenever the user toggles a day's check box and its state differs from the entry.
     */
    public final void bindDayCheckBox(final BWScheduleEntry entry, CheckBox checkBox) {

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // bindEntry calls setChecked with entry.isActive() after this listener is
                // attached. The equality guard stops that initial sync from triggering a save.
                if (entry.isActive() != checked) {
                    entry.update(checked);
                    saveSchedule();
                }
            }
        });
    }

    /**
     * Each call attaches one click listener: to startView when isStart is true, to endView
     * otherwise. Both listeners pass the flag they were bound with to onStartClick.
     */
    public final void bindTimePicker(final String dayId, final TextView startView, final TextView endView, final boolean isStart) {
        if (isStart)
            startView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStartClick(dayId, startView, endView, isStart);
                }
            });
        else
            endView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStartClick(dayId, startView, endView, isStart);
                }
            });
    }

    /**
     * Opens a time picker seeded with the time shown in the clicked view. The result goes to a new
     * ScheduleTimeSetListener for that day and view.
     */
    private void onStartClick(String dayId, TextView startView, TextView endView, boolean isStart) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity to host the dialog, so the click is ignored.
        if (activity == null)
            return;

        HashMap time;

        // AppUtils.parseTime reads back the text that bindEntry or ScheduleTimeSetListener wrote,
        // returning a map with hour and minute keys.
        if (isStart)
            time = (HashMap) app.util.AppUtils.parseTime(startView.getText().toString());
        else
            time = (HashMap) app.util.AppUtils.parseTime(endView.getText().toString());

        // Both keys must be present, since casting a null value to int throws during unboxing.
        int hour = (int) time.get("hour");
        int minute = (int) time.get("minute");
        // The picker follows the device's 12- or 24-hour setting, matching how AppUtils formats
        // the displayed time.
        boolean is24HourViewFormat = DateFormat.is24HourFormat(activity);
        TimePickerDialog dialog = new TimePickerDialog(activity, new ScheduleTimeSetListener(this, isStart, startView, endView, dayId), hour, minute, is24HourViewFormat);
        dialog.setMessage(getResources().getString(R.string.select_time));
        dialog.show();
    }

    /**
     * Binds a schedule to the already-initialized views and applies its read-only state.
     */
    public void bindSchedule(final BWSchedule schedule) {
        // Stored first, because saveSchedule and ScheduleTimeSetListener read the field rather
        // than this parameter.
        this.schedule = schedule;

        // Check-box listeners are attached before bindEntry sets the boxes, so the guard in
        // bindDayCheckBox absorbs those initial changes.
        bindDayCheckBox(schedule.getMonday(), monCheckBox);
        bindDayCheckBox(schedule.getTuesday(), tuesCheckBox);
        bindDayCheckBox(schedule.getWednesday(), wedCheckBox);
        bindDayCheckBox(schedule.getThursday(), thursCheckBox);
        bindDayCheckBox(schedule.getFriday(), friCheckBox);
        bindDayCheckBox(schedule.getSaturday(), satCheckBox);
        bindDayCheckBox(schedule.getSunday(), sunCheckBox);

        // Each bindEntry call fills one day's times and check state from the matching entry.
        bindEntry(schedule.getMonday(), monStart, monEnd, monCheckBox);
        bindEntry(schedule.getTuesday(), tuesStart, tuesEnd, tuesCheckBox);
        bindEntry(schedule.getWednesday(), wedStart, wedEnd, wedCheckBox);
        bindEntry(schedule.getThursday(), thursdayStart, thursdayEnd, thursCheckBox);
        bindEntry(schedule.getFriday(), friStart, friEnd, friCheckBox);
        bindEntry(schedule.getSaturday(), satStart, satEnd, satCheckBox);
        bindEntry(schedule.getSunday(), sunStart, sunEnd, sunCheckBox);

        // If suggested schedule
        boolean enable;
        // Suggested schedules are shown read-only; every editable view below is disabled.
        if (schedule.getSuggested()) {
            enable = false;
        }
        else
            enable = true;

        // Without a context, no colors or enabled states are applied, although the schedule,
        // listeners and texts are already bound.
        Context context = getContext();
        if (context != null) {
            int black = ContextCompat.getColor(context, R.color.black);
            int white = ContextCompat.getColor(context, R.color.white);
            int lightGray = ContextCompat.getColor(context, R.color.light_gray);

            // White marks an editable schedule, light gray a suggested one.
            layoutMain.setBackgroundColor(enable ? white : lightGray);

            daysText.setEnabled(enable);
            fromText.setEnabled(enable);
            toText.setEnabled(enable);

            // The separators are black in both states.
            line1.setBackgroundColor(black);
            line2.setBackgroundColor(black);
            line3.setBackgroundColor(black);
            line4.setBackgroundColor(black);
            line5.setBackgroundColor(black);
            line6.setBackgroundColor(black);
            line7.setBackgroundColor(black);

            // Disabling the time views also stops their click listeners, so a suggested schedule
            // cannot open a picker.
            monCheckBox.setEnabled(enable);
            monTitle.setEnabled(enable);
            monStart.setEnabled(enable);
            monEnd.setEnabled(enable);

            tuesCheckBox.setEnabled(enable);
            tuesTitle.setEnabled(enable);
            tuesStart.setEnabled(enable);
            tuesEnd.setEnabled(enable);

            wedCheckBox.setEnabled(enable);
            wedTitle.setEnabled(enable);
            wedStart.setEnabled(enable);
            wedEnd.setEnabled(enable);

            thursCheckBox.setEnabled(enable);
            thursdayTitle.setEnabled(enable);
            thursdayStart.setEnabled(enable);
            thursdayEnd.setEnabled(enable);

            friCheckBox.setEnabled(enable);
            friTitle.setEnabled(enable);
            friStart.setEnabled(enable);
            friEnd.setEnabled(enable);

            satCheckBox.setEnabled(enable);
            satTitle.setEnabled(enable);
            satStart.setEnabled(enable);
            satEnd.setEnabled(enable);

            sunCheckBox.setEnabled(enable);
            sunTitle.setEnabled(enable);
            sunStart.setEnabled(enable);
            sunEnd.setEnabled(enable);
        }
    }

    /**
     * Shows the entry's stored start and end through AppUtils.formatTimeString, in the form
     * onStartClick later parses.
     */
    public final void bindEntry(BWScheduleEntry entry, TextView sTime, TextView eTime, CheckBox checkBox) {
        sTime.setText(app.util.AppUtils.formatTimeString(entry.getStart(), getContext()));
        eTime.setText(app.util.AppUtils.formatTimeString(entry.getEnd(), getContext()));
        // setChecked fires the listener from bindDayCheckBox only when the box's state actually
        // changes.
        checkBox.setChecked(entry.isActive());
    }
}
