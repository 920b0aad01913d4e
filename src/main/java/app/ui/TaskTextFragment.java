/*
 * Shows one job task and lets the user change its value in a way chosen by the task type.
 * initViews reads all state from the fragment arguments, fills the views, and wires one of two
 * controls: a toggle switch for boolean tasks, or for other types a tap on the row that opens a
 * date picker, an edit dialog or a popup of allowed values. Editing starts only while the job is
 * found and canEditTasks holds. Switch, dialog and popup edits update the view first and then send
 * the new value with the old one, and failure callbacks call refreshTask.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.TypefaceCache;
import app.service.JobManager;
import app.service.UpdateJobListener;
import app.service.JobUpdateDoubleListener;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class TaskTextFragment extends BaseFragment {
    /**
     * -1 means no id was passed; initViews keeps these defaults when the matching argument keys
     * are absent.
     */
    public int jobId = -1;
    public int taskId = -1;
    public String tempTaskId = "";

    /**
     * _unknown_ has no case in either switch below, so such a task shows an empty value with the
     * "..." hint and taps on it do nothing.
     */
    public JobTask.JobTaskType taskType = JobTask.JobTaskType._unknown_;
    /**
     * Treated as milliseconds since the epoch, since it feeds Calendar.setTimeInMillis; it is
     * compared with BWJobTaskDate.UNSET_VALUE before use.
     */
    public long dateValue = 0;
    public double numberValue = 0;
    /**
     * Current text or enum value; TaskMenuItemListener also writes it when a popup item is picked.
     */
    public String valueText;
    /**
     * Allowed choices for an enum task, one popup item each; never null once initViews has read
     * the arguments.
     */
    public List<String> values;
    public boolean booleanValue = false;
    /**
     * When true the title gets " *" appended, e.g. "Mileage" becomes "Mileage *".
     */
    public boolean required = false;

    public TextView titleView;
    public TextView descriptionView;
    public TextView valueView;
    public ImageView pencilView;
    public ImageButton switchButton;
    public LinearLayout mainLayout;
    public String title;

    public TaskTextFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_job_task_text; }

    @Override
    public void initViews(ServiceFactory services, View view) {
        Bundle arguments = getArguments();
        // Without arguments nothing is read and no view is bound or wired, so every view field
        // stays null.
        if (arguments == null)
            return;

        jobId = arguments.getInt("KeyJobId", jobId);
        taskId = arguments.getInt("KeyTaskId", taskId);
        tempTaskId = arguments.getString("KeyTempTaskId", tempTaskId);
        // The type arrives as an enum ordinal, with the current type's ordinal as the fallback; an
        // ordinal outside values() throws ArrayIndexOutOfBoundsException on the next line.
        int type = arguments.getInt("KeyTaskType", taskType.ordinal());
        taskType = JobTask.JobTaskType.values()[type];
        title = arguments.getString("KeyTitle", "");
        String desc = arguments.getString("KeyDesc", "");
        valueText = arguments.getString("KeyValueString", "");

        // A missing list becomes an empty one, so the popup loop later runs with no choices
        // instead of failing.
        ArrayList<String> valuesList = arguments.getStringArrayList("KeyValuesString");
        values = valuesList;
        if (valuesList == null)
            values = new ArrayList<>();

        dateValue = arguments.getLong("KeyValueDate", dateValue);
        numberValue = arguments.getDouble("KeyValueNumber", numberValue);
        booleanValue = arguments.getBoolean("KeyValueBoolean", booleanValue);
        required = arguments.getBoolean("KeyIsRequired", false);

        final Typeface fontRegular = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        final Typeface fontBold = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        titleView = (TextView)view.findViewById(R.id.title_text_view);
        titleView.setTypeface(fontBold);
        titleView.setText(required ? title + " *" : title);

        descriptionView = (TextView)view.findViewById(R.id.description_text_view);
        descriptionView.setTypeface(fontRegular);
        descriptionView.setText(desc);
        descriptionView.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);

        valueView = (TextView)view.findViewById(R.id.value_text_view);
        valueView.setTypeface(fontRegular);
        // The "..." hint shows while the value text is empty, the same label the enum popup uses
        // for its unset entry.
        valueView.setHint("...");

        pencilView = (ImageView)view.findViewById(R.id.pencil_image_view);
        switchButton = (ImageButton)view.findViewById(R.id.switch_image_button);
        getThemeManager().styleToggle(switchButton);
        mainLayout = (LinearLayout)view.findViewById(R.id.main_linear_layout);

        // Set Data
        switch (taskType) {
            case _date_:
                // Dates and numbers are formatted by their task classes, while text and enum
                // values are shown as stored.
                valueView.setText(BWJobTaskDate.getValueString(getActivity(), dateValue));
                break;
            case _number_:
                valueView.setText(BWJobTaskNumber.getValueString(getActivity(), numberValue));
                break;
            case _text_:
                valueView.setText(valueText);
                break;
            case _text_enum_:
                valueView.setText(valueText);
                break;
            case _boolean_:
                switchButton.setSelected(booleanValue);
                break;
        }

        if (taskType == JobTask.JobTaskType._boolean_) {
            valueView.setVisibility(View.GONE);
            pencilView.setVisibility(View.GONE);

            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The job is looked up on every tap, so the check follows its current state;
                    // when the job is missing or canEditTasks is false, the tap is ignored.
                    BWJob job = getJobManager().findJob(jobId);
                    if (job != null && job.canEditTasks(getContext())) {
                        // update UI immediately
                        final boolean ov = booleanValue;
                        final boolean nv = !booleanValue;
                        booleanValue = nv;
                        switchButton.setSelected(nv);

                        JobManager jobManager = getJobManager();
                        JobManager.ProgressCallback callback = new JobManager.ProgressCallback() {
                            @Override
                            public void onFailure(String message, int statusCode) {
                                refreshTask(TaskTextFragment.this);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        };
                        // The update is keyed by jobId and tempTaskId; taskId only reaches the
                        // listener.
                        FleetManager.UpdateJobTaskBool(jobId, tempTaskId, nv,
                                new UpdateJobListener(jobManager, nv, jobId, taskId, tempTaskId, callback, ov));
                    }
                }
            });

        } else {
            switchButton.setVisibility(View.GONE);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BWJob job = getJobManager().findJob(jobId);
                    if (job != null && job.canEditTasks(getContext())) {
                        switch (taskType) {
                            case _date_:
                                // The picker opens on the stored date, or on the current date
                                // while the value is unset.
                                final Calendar c = Calendar.getInstance();
                                if (dateValue != BWJobTaskDate.UNSET_VALUE)
                                    c.setTimeInMillis(dateValue);

                                final WeakReference<BaseFragment> holder = new WeakReference<BaseFragment>(TaskTextFragment.this);
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    // request new date
                                    DatePickerDialog dpd = new DatePickerDialog(
                                            activity,
                                            new DateSetListener(TaskTextFragment.this, holder, c),
                                            c.get(Calendar.YEAR),
                                            c.get(Calendar.MONTH),
                                            c.get(Calendar.DAY_OF_MONTH));
                                    dpd.show();
                                }

                                break;
                            case _number_:
                                // Numbers and text share one dialog; the flag picks the input mode
                                // and the starting text.
                                showEditDialog(false);

                                break;
                            case _text_:
                                showEditDialog(true);

                                break;
                            case _text_enum_:
                                // create popup menu
                                PopupMenu popup = new PopupMenu(getActivity(), valueView);
                                popup.setOnMenuItemClickListener(new TaskMenuItemListener(TaskTextFragment.this));
                                popup.getMenu().add("..."); // first entry to unset
                                // Choices keep their argument order; a duplicated entry appears
                                // twice, but both items set the same value because the title is
                                // what gets stored.
                                for (String entry : values)
                                    popup.getMenu().add(entry);

                                popup.show();
                                break;
                        }
                    }
                }
            });
        }

    }

    /**
     * Wraps an EditText, prefilled with the current value, in a confirm dialog titled with the
     * task title; the text is plain when isText is true and a decimal number otherwise. OK stores,
     * shows and sends the entry, and both buttons post an ActivityCallRunnable to the main looper
     * after 100 ms.
     */
    public void showEditDialog(final boolean isText)
    {
        final EditText editText = new EditText(getActivity());
        if (isText){
            editText.setText(valueText);
        }
        else {
            editText.setText(BWJobTaskNumber.getValueString(getActivity(), numberValue));
            // Digits and a decimal point can be typed; without the signed flag a minus sign
            // cannot.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (isText){
                    final String ov = valueText;
                    valueText = editText.getText().toString();
                    valueView.setText(valueText);
                    // The text is sent exactly as typed, so an empty entry goes out as an empty
                    // string rather than null.
                    getJobManager().updateJobTask(jobId, taskId, tempTaskId, ov, valueText, new JobManager.ProgressCallback() {
                        @Override
                        public void onFailure(String message, int statusCode) {
                            // refresh task data
                            refreshTask(TaskTextFragment.this);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
                else {
                    // Double.parseDouble throws on an empty or malformed entry such as "1,5"; the
                    // catch then skips the rest, so numberValue and the view keep the old value
                    // and nothing is sent.
                    try {
                        final double ov = numberValue;
                        numberValue = Double.parseDouble(editText.getText().toString());
                        // String.valueOf shows an entry of "12" as "12.0", which can differ from
                        // the getValueString format used when the view was first filled.
                        valueView.setText(String.valueOf(numberValue));
                        JobManager jobManager = getJobManager();
                        final double nv = numberValue;
                        JobManager.ProgressCallback callback = new JobManager.ProgressCallback() {
                            @Override
                            public void onFailure(String message, int statusCode) {
                                // refresh task data
                                refreshTask(TaskTextFragment.this);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        };
                        // Keyed by jobId and tempTaskId; JobUpdateDoubleListener carries the new
                        // and old numbers, taskId and the callback.
                        FleetManager.UpdateJobTaskNumber(jobId, tempTaskId, nv,
                                new JobUpdateDoubleListener(jobManager, nv, jobId, taskId, tempTaskId, callback, ov));
                    } catch (Exception e) {
                    }
                }

                // delay enabling to allow controls to get updated
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new ActivityCallRunnable(TaskTextFragment.this), 100);
            }
        };
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delay enabling to allow controls to get updated
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new ActivityCallRunnable(TaskTextFragment.this), 100);
            }
        };

        app.util.AppUtils.showConfirmDialog(getActivity(), editText,
                title,
                onOkListener, onCancelListener);

        // Show the keyboard
        if(editText.requestFocus()) {
            // Only scheduled when the edit text took focus; ShowKeyboardRunnable runs 100 ms later
            // on the main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ShowKeyboardRunnable(TaskTextFragment.this, editText), 100);
        }
    }

    /**
     * Shared failure path for this fragment's callbacks and TaskMenuItemListener; it posts an
     * UpdateErrorToast through postToActivity.
     */
    public static void refreshTask(final TaskTextFragment fragment) {
        fragment.postToActivity(new UpdateErrorToast(fragment));
    }
}
