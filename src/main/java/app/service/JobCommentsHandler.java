/*
 * Converts a paginated comment query into UI comments, but only while the job is still in the
 * owner's job list. Otherwise, or when the query fails, the callback gets an error string instead.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Comment;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public class JobCommentsHandler implements PaginatedQueryHandler {
    public final JobManager owner;
    public final int jobId;
    public final int jobType;
    public final JobManager.CommentsCallback callback;

    public JobCommentsHandler(JobManager _owner, int _jobId, int _jobType, JobManager.CommentsCallback _callback) {
        owner       = _owner;
        jobId       = _jobId;
        jobType     = _jobType;
        callback    = _callback;
    }

    @Override
    public void OnFail(int code, String message) {
        // Joins a fixed prefix and the query's code, e.g. code 500 gives "21/500"; the failure
        // message is not forwarded.
        String errorMessage = String.valueOf(21) + "/" + code;

        if (this.callback != null) {
            this.callback.onError(errorMessage);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void Result(int offset, int next, int count, Object result) {
        ArrayList<Comment> comments = (ArrayList<Comment>)result;

        // The lookup and delivery share one hold of the jobs lock, so the job cannot be removed in
        // between; onCommentsLoaded also runs inside it, and a slow callback delays other code
        // waiting on that list.
        synchronized (this.owner.jobs) {
            boolean found = false;
            for (BWJob job : this.owner.jobs) {
                if (job.getId() == this.jobId) {
                    found = true;
                    break;
                }
            }

            if (found) {
                ArrayList<BWComment> wwComments = new ArrayList<BWComment>();
                for (Comment comment: comments) {
                    // Each result becomes one BWComment, built with the app context and the job
                    // type given at construction, in query order.
                    BWComment wwComment =  new BWComment ( this.owner.context, comment, this.jobType);
                    wwComments.add(wwComment);
                }

                if (this.callback != null) {
                    this.callback.onCommentsLoaded(wwComments);
                }
                return;
            }
        }

        if (this.callback != null) {
            this.callback.onError("GetJobComments KO: job not found");
        }
    }
}
