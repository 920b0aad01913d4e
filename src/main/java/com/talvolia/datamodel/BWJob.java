/*
 * Wraps one job record from the Mivaren context library, copying every property once in the
 * constructor and converting assignees, tags, tasks, addresses, attachments and links into BW
 * wrapper lists. Permission checks such as canDelete, isWritable and isReadable compare the
 * creator, customer and assignee ids against the consumer id of the current UserSession. Display
 * getters turn timestamps, progress, priority, type and telematics data into localized strings,
 * with the NA resource standing for missing values. A few setters change progress, dates, vehicle,
 * mark and attachments on this copy only, and the permission and date answers follow from those
 * changed fields.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;
import app.util.AppUtils;
import app.core.UserSession;

import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.Job;
import com.mivaren.context.Job.Priority;
import com.mivaren.context.Job.Progress;
import com.mivaren.context.Job.Type;
import com.mivaren.context.JobLink;
import com.mivaren.context.JobTask;
import com.mivaren.context.Tag;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

/**
 * Job data from the Mivaren context library, read once in the constructor into BW types. It
 * adds checks against the current session user and localized display strings.
 */
public class BWJob
{
	private static final String TAG = "BWJob";

    // test ctor
    private BWJob()
    {
    }

    /**
     * Reads each property from the source job once, so later changes to that job are not seen
     * here. id is assigned before the links loop because every BWJobLink is built with this job's
     * id.
     */
    public BWJob(Job job)
    {
        assignees = new ArrayList<>();
        List<IdentityHuman> jobAssignees = job.Assignees();
        for (IdentityHuman human : jobAssignees)
        {
            assignees.add(new BWHumanIdentity(human));
        }
        createdTimeStamp = job.CreatedDate();
        creatorIdentity = new BWHumanIdentity(job.CreatorIdentity());
        customerIdentity = new BWHumanIdentity(job.CustomerIdentity());
        description = job.Description();
        dispatcherIdentity = new BWHumanIdentity(job.DispatcherIdentity());
        dueTimeStamp = job.DueDate();
        dueTimeZone = job.DueTimeZone();
        endTimeStamp = job.EndDate();
        endTimeZone = job.EndTimeZone();
        // The vehicle wrapper also takes the organization id of the job.
        entityIdentity = new BWVehicleIdentity(job.EntityIdentity(),job.OrgId());
        id = job.Id();
        hasEntity = job.HasEntity();
        hasCustomer = job.HasCustomer();
        isOffsite = job.IsOffsite();
        isSchedulable = job.IsSchedulable();
        isLockedForAssigneeOnDone = job.IsLockedForAssigneeOnDone();
        isReadableByCustomer = job.IsReadableByCustomer();
        isVehicleRequired = job.IsVehicleRequired();
        isWritableByCustomer = job.IsWritableByCustomer();
        progress = job.Progress();
        priority = job.Priority();
        jobTemplateId = job.JobTemplateId();
        telematicsEvent = job.JobTelematicsEvent();
        order = job.Order();
        orgId = job.OrgId();
        orgName = job.OrgName();
        price = job.Price();
        priceCurrencyId = job.PriceCurrencyId();
        startTimeStamp = job.StartDate();
        startTimeZone = job.StartTimeZone();
        timeEstimateMinutes = job.TimeEstimateMinutes();
        title = job.Title();
        shortTitle = job.ShortTitle();
        type = job.Type();
        updatedDate = job.UpdatedDate();
        url = job.getUrl();
        tags = new ArrayList<>();
        List<Tag> jobTags = job.Tags();
        for (Tag t : jobTags)
        {
            tags.add(new BWTag(t));
        }
        tasks = new ArrayList<>();
        List<JobTask> jobTasks = job.JobTasks();
        for (JobTask task : jobTasks)
        {
            tasks.add(BWJobTask.newInstance(task));
        }
        addresses = new ArrayList<>();
        List<Address> jobAddresses = job.Addresses();
        for (Address a : jobAddresses)
        {
            addresses.add(new BWAddress(a));
        }
        attachments = new ArrayList<>();
        List<Attachment> jobAttachments = job.Attachments();
        for (Attachment a : jobAttachments)
        {
            attachments.add(new BWAttachment(a));
        }
        jobFontColor = job.JobFontColor();
        jobBackgroundColor = job.JobBackgroundColor();
        links = new ArrayList<>();
        List<JobLink> jobLinks = job.Links();
        for (JobLink jl : jobLinks)
        {
            links.add(new BWJobLink(id,jl));
        }

        hasTimeEstimate = job.HasTimeEstimate();
        startTimeStampEstimate = job.StartTimeEstimate();
        startTimeZoneEstimate = job.StartTimeZoneEstimate();
        endTimeStampEstimate = job.EndTimeEstimate();
        endTimeZoneEstimate = job.EndTimeZoneEstimate();

        // Sorts the links by BWJobLink's own ordering after all of them are built, so getLinks and
        // getLinksOfType return them in that order.
        Collections.sort(links);
    }

    /**
     * Creates the list on first use, because an instance made by the private constructor may still
     * have a null list.
     */
    public void addAttachment(BWAttachment attachment)
    {
        if (attachments == null)
        {
            attachments = new ArrayList<>();
        }

        attachments.add(attachment);
    }

	/**
	 * All three must hold: the current user created the job, is one of its assignees, and is not
	 * locked out by a finished job.
	 */
	public boolean canDelete(Context context)
	{
		return isCreator(context) && isAssignee(context) && !isLockedForAssignee(context);
	}

    public boolean canEditAttachments(Context context)
    {
        return true;
    }

    public boolean canEditComments(Context context)
    {
        return true;
    }

	public boolean canEditDates(Context context)
	{
        return isWritable(context);
	}

    /**
     * An entity id of 0 means no vehicle is set. A non-creator assignee may only fill in a missing
     * vehicle, while the creator may also replace one, provided the job has an entity and is not
     * locked.
     */
    public boolean canEditEntity(Context context)
    {
        return hasEntity && isAssignee(context) && !isLockedForAssignee(context)
                && (isCreator(context) || entityIdentity.getId() == 0);
    }

    public boolean canEditLinkedJobs(Context context)
    {
        return true;
    }

    public boolean canEditProgress(Context context)
	{
        return isWritable(context);
	}

	public boolean canEditTasks(Context context)
	{
        return isWritable(context);
	}

    public List<BWAddress> getAddresses()
    {
        return addresses;
    }

    public List<BWHumanIdentity> getAssignees()
    {
        return assignees;
    }

	/**
	 * Keys each assignee id, widened to long, to that assignee's private key list. Assignees that
	 * share an id collapse into one entry, and the last one wins.
	 */
	public Map<Long,List<String>> getAssigneesSecureIds()
	{
		Map<Long,List<String>> map = new HashMap<>();
		for (BWHumanIdentity identity : assignees)
		{
			map.put((long)identity.getId(),identity.getPrivateKeys());
		}
		return map;
	}

	public List<BWAttachment> getAttachments()
	{
		return attachments;
	}

    public long getCreatedTimeStamp()
    {
        return createdTimeStamp;
    }

    public BWHumanIdentity getCreatorIdentity()
    {
        return creatorIdentity;
    }

    public BWHumanIdentity getCustomerIdentity()
    {
        return customerIdentity;
    }

    public String getDescription()
    {
        return description;
    }

    public BWHumanIdentity getDispatcherIdentity()
    {
        return dispatcherIdentity;
    }

    /**
     * A timestamp of 0 means no due date is set. The zone offset is added to the UTC millisecond
     * value, and the result is then formatted as UTC, which shows the wall-clock time in the job's
     * zone. For example, 12:00 UTC with a +2h zone gives 14:00 in the output. A null zone falls
     * back to the device zone.
     */
    public String getDueDateString(Context context)
    {
        if (dueTimeStamp == 0)
        {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone dueTZ = dueTimeZone == null ? TimeZone.getDefault() : dueTimeZone;
        // getOffset takes the instant itself, so daylight-saving time is applied as it stood on
        // the due date, not as it stands today.
        long strTimeWithOffset = dueTimeStamp + dueTZ.getOffset(dueTimeStamp);
        long endTimeWithOffset = strTimeWithOffset;      // due date will always be a single point in time
        return DateUtils.formatDateRange(context, f, strTimeWithOffset, endTimeWithOffset,
                DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_NUMERIC_DATE,
                "UTC").toString();
    }

    public long getDueTimeStamp()
    {
        return dueTimeStamp;
    }

    public TimeZone getDueTimeZone()
    {
        return dueTimeZone;
    }

    public String getEndDateEstimateString(Context context)
    {
        return getEndDateEstimateString(context,false);
    }

	public String getEndDateString(Context context)
    {
        return getEndDateString(context,false);
    }

	public long getEndTimeStamp()
	{
		return endTimeStamp;
	}

    public long getEndTimeStampEstimate()
    {
        return endTimeStampEstimate;
    }

    public TimeZone getEndTimeZone()
    {
        return endTimeZone;
    }

    public TimeZone getEndTimeZoneEstimate()
    {
        return endTimeZoneEstimate;
    }

    public BWVehicleIdentity getEntityIdentity()
    {
        return entityIdentity;
    }

    public String getEntityNameString(Context context)
    {
        return entityIdentity != null ? entityIdentity.getDescriptionString(context) : context.getString(R.string.NA);
    }

	public int getId()
	{
		return id;
	}

	/**
	 * A color string that cannot be parsed falls back to the app's gray resource instead of
	 * throwing.
	 */
	public int getJobBackgroundColor(Context context)
    {
        try
        {
            return Color.parseColor(jobBackgroundColor);
        }
        catch (IllegalArgumentException | StringIndexOutOfBoundsException ex)
        {
            return ContextCompat.getColor(context,R.color.gray);
        }
    }

    /**
     * A font color that cannot be parsed falls back to white, so text on the gray fallback
     * background stays readable.
     */
    public int getJobFontColor(Context context)
    {
        try
        {
            return Color.parseColor(jobFontColor);
        }
        catch (IllegalArgumentException | StringIndexOutOfBoundsException ex)
        {
            return ContextCompat.getColor(context,R.color.white);
        }
    }

	public String getJobIdString(Context context)
    {
        return context.getString(R.string.job_id,id);
    }

	public int getJobTemplateId()
	{
		return jobTemplateId;
	}

    /**
     * Starts with the generic job label, which stays for Type.job and for any type the switch does
     * not list.
     */
    public String getJobTypeString(Context context)
	{
		String str = context.getString(R.string.job);
		switch (type)
        {
            case checklist:
				str = context.getString(R.string.checklist);
				break;
            case tasklist:
				str = context.getString(R.string.tasklist);
				break;
            case infoRequest:
                str = context.getString(R.string.infoRequest);
                break;
            case activity:
                str = context.getString(R.string.activity);
                break;
            case survey:
                str = context.getString(R.string.survey);
                break;
            case notification:
                str = context.getString(R.string.notification);
                break;
            case link:
                str = context.getString(R.string.link);
                break;
            case file:
                str = context.getString(R.string.file);
                break;
            case job:
            default:
		        break;
		}
		return str;
	}

    public List<BWJobLink> getLinks()
    {
        return links;
    }

    /**
     * Returns a new list on each call, keeping the sorted order of links, so callers may change
     * the result without touching this job.
     */
    public List<BWJobLink> getLinksOfType(BWJobLink.Type t)
    {
        List<BWJobLink> list = new ArrayList<>();
        for (BWJobLink l : links)
        {
            if (l.getType() == t)
            {
                list.add(l);
            }
        }
        return list;
    }

    public int getMark()
    {
        return mark;
    }

    /**
     * Steps forward one place in the declaration order of Progress. At the last value it returns
     * the current progress, so repeated calls stop at the end.
     */
    public Progress getNextProgress()
    {
        Progress[] values = Progress.values();
        int progIndex = progress.ordinal();
        if (progIndex < values.length - 1)
        {
            progIndex++;
            return values[progIndex];
        }

        return progress;
    }

    public String getNextProgressString(Context context)
    {
        return getProgressString(context,getNextProgress());
    }

	public int getOrder()
	{
		return order;
	}

    public int getOrgId()
    {
        return orgId;
    }

    public String getOrgName()
    {
        return orgName;
    }

    /**
     * Steps back one place in declaration order. At the first value it returns the current
     * progress and does not wrap.
     */
    public Progress getPreviousProgress()
    {
        Progress[] values = Progress.values();
        int progIndex = progress.ordinal();
        if (progIndex > 0)
        {
            progIndex--;
            return values[progIndex];
        }

        return progress;
    }

    public String getPreviousProgressString(Context context)
    {
        return getProgressString(context,getPreviousProgress());
    }

	public double getPrice()
	{
		return price;
	}

    public String getPriceCurrencyId()
    {
        return priceCurrencyId;
    }

    /**
     * Returns an empty string for any priority value that the switch does not list.
     */
    public static String getPriorityString(Context context, Priority priority)
    {
        switch (priority)
        {
            case high: return context.getString(R.string.high);
            case medium: return context.getString(R.string.medium);
            case low: return context.getString(R.string.low);
        }
        return "";
    }

    public String getPriorityString(Context context)
    {
        return getPriorityString(context,priority);
    }

    public Priority getPriority()
    {
        return priority;
    }

    /**
     * Returns an empty string for any progress value that the switch does not list.
     */
    public static String getProgressString(Context context, Progress progress)
    {
        switch (progress)
        {
            case backlog: return context.getString(R.string.backlog);
            case ready: return context.getString(R.string.ready);
            case progressing: return context.getString(R.string.in_progress);
            case done: return context.getString(R.string.done);
        }
        return "";
    }

    public String getProgressString(Context context)
    {
        return getProgressString(context,progress);
    }

	public Progress getProgress()
    {
        return progress;
    }

    /**
     * Returns NA only when both estimates are 0. If just one is 0, that side prints NA, as in "NA
     * - <end> [estimate]". Passing true drops the year from both ends.
     */
    public String getScheduleDatesEstimateString(Context context)
    {
        if (startTimeStampEstimate == 0 && endTimeStampEstimate == 0)
        {
            return context.getString(R.string.NA);
        }
        return getStartDateEstimateString(context,true) + " - " +
                getEndDateEstimateString(context,true) +
                " [" + context.getString(R.string.job_info_estimate) + "]";
    }

    /**
     * Uses the same rule as the estimate version: NA only when both times are 0, and the year is
     * left out of both halves.
     */
    public String getScheduleDatesString(Context context)
    {
        if (startTimeStamp == 0 && endTimeStamp == 0)
        {
            return context.getString(R.string.NA);
        }
        return getStartDateString(context,true) + " - " +
                getEndDateString(context,true);
    }

	/**
	 * Builds initials from the first character of up to five words, splitting on runs of spaces,
	 * and stores the result in the field. For example, "Test Job 0" gives "TJ0". An empty result
	 * is stored as "" and is worked out again on the next call, since empty counts as unset.
	 */
	public String getShortTitle()
    {
        if (AppUtils.isNullOrEmpty(shortTitle))
        {
            shortTitle = "";
            if (!AppUtils.isNullOrEmpty(title))
            {
                // Trimming first keeps leading spaces from producing an empty first part, so
                // substring(0, 1) always has a character to take.
                String[] titleParts = title.trim().isEmpty() ? new String[0] : title.trim().split(" +");
                if (titleParts.length > 0)
                {
                    shortTitle += titleParts[0].substring(0, 1);
                }
                if (titleParts.length > 1)
                {
                    shortTitle += titleParts[1].substring(0, 1);
                }
                if (titleParts.length > 2)
                {
                    shortTitle += titleParts[2].substring(0, 1);
                }
                if (titleParts.length > 3)
                {
                    shortTitle += titleParts[3].substring(0, 1);
                }
                if (titleParts.length > 4)
                {
                    shortTitle += titleParts[4].substring(0, 1);
                }
            }
        }

        return shortTitle;
    }

    public String getStartDateEstimateString(Context context)
    {
        return getStartDateEstimateString(context,false);
    }

    public String getStartDateString(Context context)
    {
        return getStartDateString(context,false);
    }

	public long getStartTimeStamp()
	{
		return startTimeStamp;
	}

    public long getStartTimeStampEstimate()
    {
        return startTimeStampEstimate;
    }

	public TimeZone getStartTimeZone()
	{
		return startTimeZone;
	}

    public TimeZone getStartTimeZoneEstimate()
    {
        return startTimeZoneEstimate;
    }

	public List<BWTag> getTags()
    {
        return tags;
    }

	public List<BWJobTask> getTasks()
	{
		return tasks;
	}

	/**
	 * Returns 0 when the job has no telematics event.
	 */
	public long getTelematicsEventId()
    {
        return telematicsEvent != null ? telematicsEvent.getId() : 0;
    }

	/**
	 * Uses the same offset-then-UTC formatting as the due date, but with an abbreviated month name
	 * in place of a numeric date. Without an event, or with event time 0, it returns NA.
	 */
	public String getTelematicsEventTimeString(Context context)
    {
        long eventTime = telematicsEvent != null ? telematicsEvent.getTime() : 0L;
        if (eventTime == 0)
        {
            return context.getString(R.string.NA);
        }

        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone eventTZ = telematicsEvent.getTimeZone();
        eventTZ = eventTZ == null ? TimeZone.getDefault() : eventTZ;
        long eventTimeWithOffset = eventTime + eventTZ.getOffset(eventTime);
        return DateUtils.formatDateRange(context, f, eventTimeWithOffset, eventTimeWithOffset,
                DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_ABBREV_MONTH,
                "UTC").toString();
    }

	/**
	 * Maps only acceleration, brake and speeding to labels. Every other type, and a job without an
	 * event (treated as UNKNOWN), gives an empty string.
	 */
	public String getTelematicsEventTypeString(Context context)
    {
        String typeString = "";
        TelematicsEventType eventType = telematicsEvent != null ? telematicsEvent.getType() : TelematicsEventType.UNKNOWN;
        switch (eventType)
        {
            case ACCEL:
                typeString = context.getString(R.string.Acceleration);
                break;
            case BRAKE:
                typeString = context.getString(R.string.Brake);
                break;
            case SPEED:
                typeString = context.getString(R.string.Speeding);
                break;
        }
        return typeString;
    }

    public int getTimeEstimateMinutes()
    {
        return timeEstimateMinutes;
    }

	public String getTitle()
	{
		return title;
	}

	public Type getType()
	{
		return type;
	}

    public long getUpdatedDate()
    {
        return updatedDate;
    }

    public String getUrl()
    {
        // jobs of type link without a url fall back to their description
        if (url != null && !url.isEmpty())
        {
            return url;
        }
        else if (type == Type.link && !description.isEmpty())
        {
            return description;
        }
        return "";
    }

    public boolean hasCustomer()
    {
        return hasCustomer;
    }

    /**
     * Schedulable jobs count as dated when they have a start or an end time. Other jobs count as
     * dated when they have a due time or a positive minute estimate.
     */
    public boolean hasDate()
    {
        return (isSchedulable && (startTimeStamp > 0 || endTimeStamp > 0)) ||
                (!isSchedulable && (dueTimeStamp > 0 || timeEstimateMinutes > 0));
    }

    /**
     * An estimate only counts when it is set and differs from the actual time. For example, a
     * start estimate equal to startTimeStamp with no end estimate gives false.
     */
    public boolean hasDateEstimate()
    {
        return (hasTimeEstimate && ((startTimeStampEstimate > 0 && startTimeStampEstimate != startTimeStamp) ||
                (endTimeStampEstimate > 0 && endTimeStampEstimate != endTimeStamp)));
    }

    public boolean hasEntity()
    {
        return hasEntity;
    }

    public boolean hasLinks()
    {
        return !links.isEmpty();
    }

    public boolean hasTelematicsEvent()
    {
        return (telematicsEvent != null);
    }

    public boolean hasTimeEstimate()
    {
        return hasTimeEstimate;
    }

    /**
     * Compares each assignee id with the session's consumer id and stops at the first match. A job
     * without assignees gives false.
     */
    public boolean isAssignee(Context context)
    {
        UserSession session = UserSession.getInstance(context);
        for (BWHumanIdentity i : assignees)
        {
            if (i.getId() == session.getConsumerId())
            {
                return true;
            }
        }
        return false;
    }

	public boolean isCreator(Context context)
    {
        UserSession session = UserSession.getInstance(context);
        long id = session.getConsumerId();
        return creatorIdentity.getId() == id;
    }

	public boolean isCustomer(Context context)
    {
        UserSession session = UserSession.getInstance(context);
        long id = session.getConsumerId();
        return customerIdentity.getId() == id;
    }

	/**
	 * Locks only a finished job, only for its assignees, and only when the job's lock-on-done flag
	 * is set.
	 */
	public boolean isLockedForAssignee(Context context)
    {
        return (progress == Progress.done && isAssignee(context) && isLockedForAssigneeOnDone);
    }

    public boolean isLockedForAssigneeOnDone()
    {
        return isLockedForAssigneeOnDone;
    }

    public boolean isOffsite()
    {
        return isOffsite;
    }

    /**
     * A customer with customer write access can still write even when they are also a locked
     * assignee, because the two branches are joined by or.
     */
    private boolean isWritable(Context context)
    {
        return  (isAssignee(context) && !isLockedForAssignee(context)) ||
                (isCustomer(context) && isWritableByCustomer);
    }

	/**
	 * Assignees can always read. A customer needs the customer-read flag as well.
	 */
	public boolean isReadable(Context context)
    {
        return isAssignee(context) || (isCustomer(context) && isReadableByCustomer);
    }

	public boolean isReadableByCustomer()
	{
		return isReadableByCustomer;
	}

	public boolean isSchedulable()
    {
        return isSchedulable;
    }

	/**
	 * A vehicle id of 0 means no vehicle is set, so this is true only when a vehicle is required
	 * and none has been chosen.
	 */
	public boolean isVehicleMissing()
	{
        return isVehicleRequired && entityIdentity.getId() == 0;
	}

    public boolean isVehicleRequired()
    {
        return isVehicleRequired;
    }

	public boolean isWritableByCustomer()
	{
		return isWritableByCustomer;
	}

    /**
     * Scans from the end and removes only the last attachment with a matching id. No error is
     * raised when none matches.
     */
    public void removeAttachment(int attachmentId)
    {
        if (attachments == null)
        {
            return;
        }

        for (int i = attachments.size() - 1; i >= 0; i--)
        {
            if (attachments.get(i).getId() == attachmentId)
            {
                attachments.remove(i);
                break;
            }
        }
    }

    /**
     * The setters change only this wrapper and check nothing. Use 0 to mark a time as unset, since
     * the display methods treat 0 that way.
     */
    public void setDueTimeStamp(long dt)
    {
        dueTimeStamp = dt;
    }

    public void setEndTimeStamp(long ts)
    {
        endTimeStamp = ts;
    }

    public void setEndTimeStampEstimate(long ts)
    {
        endTimeStampEstimate = ts;
    }

    /**
     * mark is never read from the source job, so it stays 0 until set here.
     */
    public void setMark(int m)
    {
        mark = m;
    }

    /**
     * Changing progress also changes the answers of isLockedForAssignee and of the next and
     * previous progress methods.
     */
    public void setProgress(Progress p)
    {
        progress = p;
    }

    public void setStartTimeStamp(long ts)
    {
        startTimeStamp = ts;
    }

    public void setStartTimeStampEstimate(long ts)
    {
        startTimeStampEstimate = ts;
    }

	public void setVehicle(BWVehicleIdentity vehicle)
	{
		entityIdentity = vehicle;
	}

	/**
	 * Shared formatter for the estimated end. The omitYear flag removes FORMAT_SHOW_YEAR from the
	 * flags, and the same offset-then-UTC method shows wall-clock time in the estimate's zone,
	 * using the device zone when that zone is null.
	 */
	private String getEndDateEstimateString(Context context, boolean omitYear)
    {
        if (endTimeStampEstimate == 0)
        {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone endTZ = endTimeZoneEstimate == null ? TimeZone.getDefault() : endTimeZoneEstimate;
        long endTimeWithOffset = endTimeStampEstimate + endTZ.getOffset(endTimeStampEstimate);
        return DateUtils.formatDateRange(context, f, endTimeWithOffset, endTimeWithOffset,
                                         DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|
                                         (omitYear ? 0 : DateUtils.FORMAT_SHOW_YEAR)|DateUtils.FORMAT_NUMERIC_DATE,
                                        "UTC").toString();
    }

	/**
	 * Formats the actual end time in the same way, showing NA when it is 0.
	 */
	private String getEndDateString(Context context, boolean omitYear)
    {
        if (endTimeStamp == 0)
        {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone endTZ = endTimeZone == null ? TimeZone.getDefault() : endTimeZone;
        long endTimeWithOffset = endTimeStamp + endTZ.getOffset(endTimeStamp);
        return DateUtils.formatDateRange(context, f, endTimeWithOffset, endTimeWithOffset,
                                         DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|
                                         (omitYear ? 0 : DateUtils.FORMAT_SHOW_YEAR)|DateUtils.FORMAT_NUMERIC_DATE,
                                         "UTC").toString();
    }

	/**
	 * Formats the estimated start time in the same way, showing NA when it is 0.
	 */
	private String getStartDateEstimateString(Context context, boolean omitYear)
    {
        if (startTimeStampEstimate == 0)
        {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone startTZ = startTimeZoneEstimate == null ? TimeZone.getDefault() : startTimeZoneEstimate;
        long strTimeWithOffset = startTimeStampEstimate + startTZ.getOffset(startTimeStampEstimate);
        return DateUtils.formatDateRange(context, f, strTimeWithOffset, strTimeWithOffset,
                                         DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|
                                         (omitYear ? 0 : DateUtils.FORMAT_SHOW_YEAR)|DateUtils.FORMAT_NUMERIC_DATE,
                                         "UTC").toString();
    }

	/**
	 * Formats the actual start time in the same way, showing NA when it is 0.
	 */
	private String getStartDateString(Context context, boolean omitYear)
    {
        if (startTimeStamp == 0)
        {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone startTZ = startTimeZone == null ? TimeZone.getDefault() : startTimeZone;
        long strTimeWithOffset = startTimeStamp + startTZ.getOffset(startTimeStamp);
        return DateUtils.formatDateRange(context, f, strTimeWithOffset, strTimeWithOffset,
                                         DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|
                                         (omitYear ? 0 : DateUtils.FORMAT_SHOW_YEAR)|DateUtils.FORMAT_NUMERIC_DATE,
                                         "UTC").toString();
    }

    /**
     * Builds a job through the private constructor and fills in fixed sample values. Fields not
     * assigned here keep their Java defaults: null references, zero numbers and false flags.
     * Because isSchedulable is false and a due time is set, hasDate returns true for this job.
     */
    public static BWJob testJob()
    {
        long createdDate = System.currentTimeMillis();
        BWJob job = new BWJob();
        job.assignees = new ArrayList<>();
        job.assignees.add(new BWHumanIdentity(new IdentityHuman("{}")));
        job.createdTimeStamp = createdDate;
        job.creatorIdentity = new BWHumanIdentity(new IdentityHuman("{}"));
        job.customerIdentity = new BWHumanIdentity(new IdentityHuman("{}"));
        job.description = "job description goes here";
        job.dispatcherIdentity = new BWHumanIdentity(new IdentityHuman("{}"));
        job.dueTimeStamp = createdDate + 3600000L;   // 1 hour later
        job.endTimeStamp = 0;
        job.entityIdentity = new BWVehicleIdentity(new IdentityVehicle("{}"),0);
        job.id = 0;
        job.hasCustomer = false;
        job.isOffsite = false;
        job.isSchedulable = false;
        job.progress = Progress.progressing;
        job.priority = Priority.medium;
        job.jobTemplateId = 0;
        job.order = 0;
        job.orgId = 0;
        job.price = 0;
        job.priceCurrencyId = "USD";
        job.startTimeStamp = 0;
        job.timeEstimateMinutes = 25;
        job.title = "Test Job 0";
        job.type = Type.job;
        job.updatedDate = createdDate;
        job.tags = new ArrayList<>();
        job.tags.add(new BWTag("Inspection",Color.RED));
        job.tags.add(new BWTag("Tire", Color.BLUE));
        job.tags.add(new BWTag("Oil", Color.MAGENTA));
        job.tags.add(new BWTag("Tank", 0xFFFF00AA));
        job.tags.add(new BWTag("Gas", 0xFFAA00FF));

        job.tasks = new ArrayList<>();
        job.addresses = new ArrayList<>();
        job.attachments = new ArrayList<>();
        return job;
    }

	/**
	 * Kept only in this wrapper: a free integer that callers set and read back.
	 */
	private int mark;
	private List<BWAddress> addresses;
	private List<BWAttachment> attachments;
	private List<BWHumanIdentity> assignees;
    /**
     * Timestamps are epoch milliseconds, as both TimeZone.getOffset and DateUtils expect, and 0
     * means unset.
     */
    private long createdTimeStamp;
	private BWHumanIdentity creatorIdentity;
    private BWHumanIdentity customerIdentity;
	private String description;
	private BWHumanIdentity dispatcherIdentity;
    private long dueTimeStamp;
	private TimeZone dueTimeZone;
	private long endTimeStamp;
	private TimeZone endTimeZone;
	private BWVehicleIdentity entityIdentity;
	private int id;
	private boolean hasCustomer;
    private boolean hasEntity;
	private boolean isOffsite;
	private boolean isSchedulable;
	private boolean isLockedForAssigneeOnDone;
	private boolean isReadableByCustomer;
    private boolean isVehicleRequired;
	private boolean isWritableByCustomer;
	private Job.Progress progress;
	private Priority priority;
	private int jobTemplateId;
	private TelematicsEvent telematicsEvent;
	private List<BWTag> tags;
	private String title;
	private String shortTitle;
	private Type type;
	private int order;
	private int orgId;
    private String orgName;
	private double price;
	private String priceCurrencyId;
    private long startTimeStamp;
	private TimeZone startTimeZone;
	private int timeEstimateMinutes;
    private long updatedDate;
	private List<BWJobTask> tasks;
	private String jobFontColor;
    private String jobBackgroundColor;
	private String url;
	private List<BWJobLink> links;
    /**
     * These estimate fields are shown only through the estimate string methods and
     * hasDateEstimate, and they are kept apart from the actual start and end times.
     */
    private boolean hasTimeEstimate;
    private long startTimeStampEstimate;
    private TimeZone startTimeZoneEstimate;
    private long endTimeStampEstimate;
    private TimeZone endTimeZoneEstimate;
}
