/*
 * Turns a JobLog entry into a flat record for the Android side. The constructor copies the job,
 * time, signer and type fields. newInstance then picks a subclass by log type, so each kind of
 * change also keeps its before and after values. Entries should be built through newInstance
 * rather than the constructor, since only newInstance yields the subclass whose extra getters
 * match the type. isReadable compares the copied assignee and customer fields with the current
 * user session's consumer id to decide whether the entry may be shown.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.core.DateFormatter;
import app.core.UserSession;

import com.mivaren.context.IdentityHuman;
import com.mivaren.context.Job;
import com.mivaren.context.JobLog;
import com.mivaren.context.JobLogComment;
import com.mivaren.context.JobLogFile;
import com.mivaren.context.JobLogIdentityHuman;
import com.mivaren.context.JobLogIdentityVehicle;
import com.mivaren.context.JobLogPriority;
import com.mivaren.context.JobLogProgress;
import com.mivaren.context.JobLogTask;
import com.mivaren.context.JobLogTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BWJobLog {
    private int id;
    private int jobId;
    private String jobTitle;
    /**
     * Assignee ids are boxed as Long so isReadable can test membership with a long id; they are
     * filled in the order the job returns its assignees.
     */
    private List<Long> jobAssigneeIds;
    private Long jobCustomerId;
    private boolean jobIsReadableByCustomer;
    private boolean jobIsWritableByCustomer;
    private long timeStamp;

    /**
     * The zone that getTimeString uses to format timeStamp.
     */
    private TimeZone timeZone;

    private long signedIdentityId;
    private List<String> signedInPrivateKeys;

    /**
     * Decides which subclass newInstance builds and so which extra getters apply.
     */
    private JobLog.Type type;

    /**
     * Job data is read once through jobLog.Job(). The customer id is cast to long so it can be
     * compared with the session's consumer id in isReadable.
     */
    public BWJobLog(JobLog jobLog) {
        id = jobLog.Id();

        Job job = jobLog.Job();
        jobId = job.Id();
        jobTitle = job.Title();
        jobAssigneeIds = new ArrayList<>();
        for (IdentityHuman assignee : job.Assignees()) {
            jobAssigneeIds.add(Long.valueOf(assignee.Id()));
        }
        jobCustomerId = (long) job.CustomerIdentity().Id();
        jobIsReadableByCustomer = job.IsReadableByCustomer();
        jobIsWritableByCustomer = job.IsWritableByCustomer();

        timeStamp = jobLog.Time();
        timeZone = jobLog.TimeZone();

        signedIdentityId = jobLog.SignedInIdentityId();
        signedInPrivateKeys = jobLog.SignedInIdentityPrivateKeys();

        type = jobLog.Type();
    }

    /**
     * Chooses the wrapper by jobLog.Type() and casts jobLog to the matching JobLog subtype, so the
     * entry's runtime class must agree with its type or a ClassCastException follows. For example,
     * a _changePriority_ entry becomes a BWJobLogPriority. _create_, _schedule_, _view_ and any
     * type not listed fall back to a plain BWJobLog.
     */
    public static BWJobLog newInstance(JobLog jobLog) {
        switch (jobLog.Type()) {
            case _create_:
            case _schedule_:
            case _view_:
                return new BWJobLog(jobLog);
            case _addCustomer_:
            case _changeCustomer_:
            case _changeAssignee_:
            case _addAssignee_:
            case _removeAssignee_:
                return new BWJobLogIdentityHuman((JobLogIdentityHuman) jobLog);
            case _addVehicle_:
            case _changeVehicle_:
                return new BWJobLogIdentityVehicle((JobLogIdentityVehicle) jobLog);
            case _changePriority_:
                return new BWJobLogPriority((JobLogPriority) jobLog);
            case _changeProgress_:
                return new BWJobLogProgress((JobLogProgress) jobLog);
            case _addComment_:
                return new BWJobLogComment((JobLogComment) jobLog);
            case _addFile_:
                return new BWJobLogFile((JobLogFile) jobLog);
            case _addStartTime_:
            case _changeStartTime_:
            case _addEndTime_:
            case _changeEndTime_:
            case _addDueDate_:
            case _changeDueDate_:
                return new BWJobLogTime((JobLogTime) jobLog);
            case _addTaskValue_:
            case _changeTaskValue_:
                return new BWJobLogTask((JobLogTask) jobLog);
            // Estimate changes share BWJobLogTime with the actual start, end and due-date changes.
            case _addStartTimeEstimate_:
            case _changeStartTimeEstimate_:
                return new BWJobLogTime((JobLogTime) jobLog);
            case _addEndTimeEstimate_:
            case _changeEndTimeEstimate_:
                return new BWJobLogTime((JobLogTime) jobLog);
        }

        return new BWJobLog(jobLog);
    }

    public int getId() {
        return id;
    }

    public int getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public long getSignedIdentityId() {
        return signedIdentityId;
    }

    public List<String> getSignedInPrivateKeys() {
        return signedInPrivateKeys;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Formats with the entry's own stored zone rather than one chosen here.
     */
    public String getTimeString(Context context) {
        return DateFormatter.formatDate(context, timeStamp, timeZone);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public JobLog.Type getType() {
        return type;
    }

    /**
     * Readable when the session's consumer id is among the assignees, or when it is the job's
     * customer and the job allows reads by the customer. Since && binds tighter than ||, the
     * customer flag does not apply to assignees. Example: consumer 7 with assignees [3, 7] is
     * allowed either way; consumer 9 equal to jobCustomerId is allowed only if
     * jobIsReadableByCustomer is true.
     */
    public boolean isReadable(Context context) {
        long customerId = UserSession.getInstance(context).getConsumerId();

        // customerId is boxed to Long for contains, which matches the Long elements by value.
        return jobAssigneeIds.contains(customerId)
                ||
                jobCustomerId == customerId && jobIsReadableByCustomer;
    }
}
