/*
 * Adds the comment body from before and after the change to the shared log fields; newInstance
 * builds it for _addComment_ entries.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogComment;

public class BWJobLogComment extends BWJobLog{
    private String beforeBody;
    private String afterBody;

    public BWJobLogComment(JobLogComment jobLogComment) {
        super(jobLogComment);
        beforeBody = jobLogComment.BeforeBody();
        afterBody = jobLogComment.AfterBody();
    }

    public String getAfterBody() {
        return afterBody;
    }

    public String getBeforeBody() {
        return beforeBody;
    }
}
