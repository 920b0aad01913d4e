/*
 * Converts a page of job templates from a paginated query into BWJobTemplate objects and posts
 * them to the owner of the ParentHolderListener as a ListRefreshTask. A failure posts
 * EmptyListRunnable instead.
 */
package app.service;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.JobTemplate;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

import app.ui.EmptyListRunnable;
import app.ui.ListRefreshTask;
import app.ui.ParentHolderListener;

public class JobTemplatesHandler implements PaginatedQueryHandler {
    public final JobManager.JobFilterListener callback;

    public JobTemplatesHandler(JobManager jobs, JobManager.JobFilterListener callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int error, String details) {
        ParentHolderListener cb = (ParentHolderListener) callback;
        cb.owner.postToActivity(new EmptyListRunnable(cb));
    }

    @Override
    public void Result(int pageNumber, int pageCount, int page, Object result) {

        ArrayList<JobTemplate> ts = (ArrayList<JobTemplate>) result;

        if (callback != null) {
            ArrayList<BWJobTemplate> list = new ArrayList<>();

            // Conversion keeps the order of the result list; an empty page posts an empty list,
            // not EmptyListRunnable.
            for (JobTemplate jt : ts) {
                BWJobTemplate t = new BWJobTemplate(jt);
                list.add(t);
            }

            ParentHolderListener cb = (ParentHolderListener) callback;
            cb.owner.postToActivity(new ListRefreshTask(cb, list));
        }

    }
}
