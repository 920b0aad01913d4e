/*
 * Holds a job template's assignee, id, title, time estimate in minutes and schedulable flag, all
 * copied once by the public constructor from a JobTemplate; with no setters, the values stay as
 * copied.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTemplate;

public class BWJobTemplate {
    private BWHumanIdentity assigneeIdentity;
    private int id;
    private String title;
    private int timeEstimateMinutes;
    private boolean isSchedulable;

    public BWHumanIdentity getAssigneeIdentity() { return assigneeIdentity; }
    public int getId() { return id; }
    public int getTimeEstimateMinutes() { return timeEstimateMinutes; }
    public String getTitle() { return title; }
    public boolean isSchedulable() { return isSchedulable; }

    private BWJobTemplate() {}
    public BWJobTemplate(JobTemplate jobTemplate)
    {
        // The assignee is wrapped in a new BWHumanIdentity instead of keeping the source object.
        assigneeIdentity = new BWHumanIdentity(jobTemplate.AssigneeIdentity());
        id = jobTemplate.Id();
        title = jobTemplate.Title();
        timeEstimateMinutes = jobTemplate.TimeEstimateMinutes();
        isSchedulable = jobTemplate.IsSchedulable();
    }
}
