/*
 * Wraps the fields common to every JobTask, and newInstance picks a subclass by task type that
 * also keeps a default and a current value. The boolean, date, number, text and text-enum
 * subclasses each override isValid, so callers can check any task through this type to see whether
 * it may be finished. After construction only the current values change, through each subclass's
 * setter.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTask;
import com.mivaren.context.JobTaskBoolean;
import com.mivaren.context.JobTaskDate;
import com.mivaren.context.JobTaskNumber;
import com.mivaren.context.JobTaskStringEnum;
import com.mivaren.context.JobTaskText;

public class BWJobTask {
    private String description;
    private int id;
    private boolean required;
    private boolean requiredOnDone;
    private JobTask.JobTaskType jobTaskType;
    private int jobTemplateTaskId;
    private String title;

    public BWJobTask(JobTask jobTask) {
        description = jobTask.Description();
        id = jobTask.Id();
        required = jobTask.IsRequired();
        requiredOnDone = jobTask.IsRequiredOnDone();
        jobTaskType = jobTask.JobTaskType();
        jobTemplateTaskId = jobTask.JobTemplateTaskId();
        title = jobTask.Title();
    }

    /**
     * Casts jobTask to the JobTask subtype that matches its type, so the two must agree or a
     * ClassCastException follows. Types not listed here get a plain BWJobTask that holds no value.
     */
    public static BWJobTask newInstance(JobTask jobTask) {
        switch (jobTask.JobTaskType()) {
            case _boolean_:
                return new BWJobTaskBoolean((JobTaskBoolean) jobTask);

            case _date_:
                return new BWJobTaskDate((JobTaskDate) jobTask);

            case _text_enum_:
                return new BWJobTaskTextEnum((JobTaskStringEnum) jobTask);

            case _number_:
                return new BWJobTaskNumber((JobTaskNumber) jobTask);

            case _text_:
                return new BWJobTaskText((JobTaskText) jobTask);
        }
        return new BWJobTask(jobTask);
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public JobTask.JobTaskType getJobTaskType() {
        return jobTaskType;
    }

    public int getJobTemplateTaskId() {
        return jobTemplateTaskId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isRequiredOnDone() {
        return requiredOnDone;
    }

    /**
     * Every subclass overrides this method, so the switch only runs on plain BWJobTask objects; a
     * type with no case here counts as valid.
     */
    public boolean isValid() {
        switch (getJobTaskType()) {
            case _boolean_:
                return ((BWJobTaskBoolean) this).isValid();

            case _date_:
                return ((BWJobTaskDate) this).isValid();

            case _text_enum_:
                return ((BWJobTaskTextEnum) this).isValid();

            case _number_:
                return ((BWJobTaskNumber) this).isValid();

            case _text_:
                return ((BWJobTaskText) this).isValid();
        }

        return true;
    }

}
