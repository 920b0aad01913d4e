/*
 * Refreshes the job details screen from fragment.job. It rewrites the text of six name and date
 * rows, copies each task's current value into its task fragment, and then adds the attachment and
 * comment sections. Rows and task fragments are found by tag in the job fragment's child fragment
 * manager, so a row that is not currently added is skipped rather than created. The context passed
 * in is used to format the name and date strings.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.content.Context;

import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.fragments.InfoItemTextFragment;

import androidx.fragment.app.FragmentManager;

public class JobInfoUpdateRunnable implements Runnable {

    public final JobFragment jobInfoFragment;
    public final Context context;

    public JobInfoUpdateRunnable(JobFragment jobInfoFragment, Context context){
        this.jobInfoFragment = jobInfoFragment;
        this.context = context;
    }

    @Override
    public void run() {
        InfoItemTextFragment infoFragment;
        // Tag numbers 6 to 10 match the click ids InfoItemReceiver uses for the date pickers of
        // the same fields.
        infoFragment = (InfoItemTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.detailsTag(4));
        if (infoFragment != null) {
            infoFragment.updateText(jobInfoFragment.job.getEntityNameString(context));
        }

        infoFragment = (InfoItemTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.detailsTag(6));
        if (infoFragment != null) {
            infoFragment.updateText(jobInfoFragment.job.getStartDateString(context));
        }

        infoFragment = (InfoItemTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.detailsTag(7));
        if (infoFragment != null) {
            infoFragment.updateText(jobInfoFragment.job.getEndDateString(context));
        }

        infoFragment = (InfoItemTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.detailsTag(10));
        if (infoFragment != null) {
            infoFragment.updateText(jobInfoFragment.job.getDueDateString(context));
        }

        infoFragment = (InfoItemTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.detailsTag(8));
        if (infoFragment != null) {
            infoFragment.updateText(jobInfoFragment.job.getStartDateEstimateString(context));
        }

        infoFragment = (InfoItemTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.detailsTag(9));
        if (infoFragment != null) {
            infoFragment.updateText(jobInfoFragment.job.getEndDateEstimateString(context));
        }

        for (final BWJobTask task : jobInfoFragment.job.getTasks()) {
            // Each task row is looked up by its task-specific tag, and tasks without a row are
            // skipped.
            TaskTextFragment taskFragment = (TaskTextFragment) jobInfoFragment.getChildFragmentManager().findFragmentByTag(jobInfoFragment.taskTag(task));
            if (taskFragment == null) {
                continue;
            }
            // task type by ordinal
            switch (task.getJobTaskType().ordinal()) {
                // Ordinals map as 0 boolean, 1 date, 3 number, 4 text and 2 text enum. Each case
                // casts the task to that subclass, stores the value in the fragment's field and
                // then displays it, so each cast holds only while the enum keeps this order. Any
                // other ordinal leaves the row unchanged.
                case 0:
                    taskFragment.booleanValue = ((BWJobTaskBoolean)task).getCurrentValue();
                    // Boolean values are shown through the switch button's selected state rather
                    // than as text.
                    taskFragment.switchButton.setSelected(taskFragment.booleanValue);
                    break;

                case 1:
                    taskFragment.dateValue = ((BWJobTaskDate)task).getCurrentValue();
                    // Date and number values are formatted by the task class's static
                    // getValueString, using the task fragment's activity.
                    taskFragment.valueView.setText(BWJobTaskDate.getValueString(taskFragment.getActivity(), taskFragment.dateValue));
                    break;

                case 3:
                    taskFragment.numberValue = ((BWJobTaskNumber)task).getCurrentValue();
                    taskFragment.valueView.setText(BWJobTaskNumber.getValueString(taskFragment.getActivity(), taskFragment.numberValue));
                    break;

                case 4:
                    taskFragment.valueText = ((BWJobTaskText)task).getCurrentValue();
                    taskFragment.valueView.setText(taskFragment.valueText);
                    break;

                case 2:
                    taskFragment.valueText = ((BWJobTaskTextEnum)task).getCurrentValue();
                    taskFragment.valueView.setText(taskFragment.valueText);
                    break;
            }
        }
        jobInfoFragment.getResources();
        FragmentManager fragmentManager = jobInfoFragment.getChildFragmentManager();
        jobInfoFragment.getContext();
        // Attachments and comments are added last, through the same child fragment manager, after
        // the value rows are refreshed.
        jobInfoFragment.addAttachments(fragmentManager);
        jobInfoFragment.addComments(fragmentManager);
    }

}
