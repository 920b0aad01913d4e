package app.ui;

import android.view.View;

import app.service.JobManager;

public class ProgressResultListener implements JobManager.JobLinkListener {
    public final TemplateListFragment owner;

    public ProgressResultListener(TemplateListFragment fragment)
    {
        owner = fragment;
    }

    /**
     * For any created job id, hides the loading indicator and shows the list through
     * postToActivity.
     */
    public void onJobCreated(int jobId) {
        owner.postToActivity(new Runnable() {
            @Override
            public void run() {
                owner.loadingIndicator.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }
}
