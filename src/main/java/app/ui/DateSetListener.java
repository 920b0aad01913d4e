/*
 * Handles the date chosen in a task's date picker by opening a time picker, then combines both
 * into one timestamp that is shown on the task fragment and sent to the server. The fragment is
 * looked up again through the weak reference at each step, so the flow ends silently if the
 * fragment is gone or detached between dialogs. The strongly held fragment field is used only to
 * get the JobManager and to refresh the task after a failed update.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import app.service.JobManager;
import app.service.JobUpdateListener;

import com.talvolia.datamodel.BWJobTaskDate;
import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final TaskTextFragment fragment;
    public final Calendar calendar;
    public final WeakReference fragmentRef;

    public DateSetListener(TaskTextFragment taskFragment, WeakReference fragmentRef, Calendar calendar){
        this.fragment = taskFragment;
        this.fragmentRef = fragmentRef;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
        TaskTextFragment fragment = (TaskTextFragment)this.fragmentRef.get();
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // When the date picker view is no longer shown, no time picker is opened.
        if (!view.isShown()) {
            return;
        }
        // The time picker starts at the supplied calendar's hour of day and minute (Calendar
        // fields 11 and 12) and follows the device's 12 or 24 hour setting.
        TimePickerDialog tpd = new TimePickerDialog(
                fragment.getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The time callback runs after the date callback has returned, so the
                        // fragment and activity are checked again here.
                        TaskTextFragment fragment = (TaskTextFragment)DateSetListener.this.fragmentRef.get();
                        if (fragment == null) {
                            return;
                        }
                        FragmentActivity activity = fragment.getActivity();
                        if (activity == null) {
                            return;
                        }
                        Calendar cal = Calendar.getInstance();
                        // The month is zero-based as given by DatePicker, which matches Calendar.
                        // Seconds and milliseconds are zeroed.
                        cal.set(year, month, day, hourOfDay, minute, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        // Refresh value string
                        long oldValue = fragment.dateValue;
                        // The previous value is captured before dateValue is overwritten so it can
                        // go to JobUpdateListener with the new one; for example, 9:30 on the
                        // chosen day becomes that day's epoch milliseconds with zero seconds.
                        long value = fragment.dateValue = cal.getTimeInMillis();
                        fragment.valueView.setText(BWJobTaskDate.getValueString(activity, value));
                        // Send update to server
                        JobManager jobManager = DateSetListener.this.fragment.getJobManager();
                        // The task is identified both by its index (taskId) and by its string id
                        // (tempTaskId). Both go to JobUpdateListener, but only the string id goes
                        // to the server call.
                        int jobId = fragment.jobId;
                        int taskIndex = fragment.taskId;
                        String taskId = fragment.tempTaskId;
                        long dateValue = fragment.dateValue;
                        // Success needs no work because the new value is already shown. On
                        // failure, refreshTask is called with the strongly held fragment rather
                        // than the weakly referenced one.
                        JobManager.ProgressCallback callback = new JobManager.ProgressCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(String error, int errorCode) {
                                TaskTextFragment.refreshTask(DateSetListener.this.fragment);
                            }
                        };
                        FleetManager.UpdateJobTaskDate(jobId, taskId, dateValue,
                                new JobUpdateListener(jobManager, dateValue, jobId, taskIndex, taskId, callback, oldValue));
                    }
                },
                this.calendar.get(11),
                this.calendar.get(12),
                DateFormat.is24HourFormat(activity));
        tpd.show();
    }
}
