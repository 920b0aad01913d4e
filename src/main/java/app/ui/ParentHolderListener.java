/*
 * Job filter listener that only stores the template list fragment it was created for.
 */
package app.ui;

import app.service.JobManager;

public class ParentHolderListener implements JobManager.JobFilterListener {
    public final TemplateListFragment owner;

    public ParentHolderListener(TemplateListFragment fragment){
        owner = fragment;
    }
}
