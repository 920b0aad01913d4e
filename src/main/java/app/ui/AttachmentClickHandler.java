/*
 * Opens an attachment's URL through the activity held by the owning JobListAdapter when it is
 * tapped; delete requests are accepted but ignored.
 */
package app.ui;

import com.talvolia.datamodel.BWAttachment;

import app.fleet.ui.BaseTtActivity;

public class AttachmentClickHandler implements AttachmentAdapter.AttachmentListener {
    public final JobListAdapter host;

    public AttachmentClickHandler(JobListAdapter w) {
        host = w;
    }

    @Override
    public void onOpen(BWAttachment at) {
        BaseTtActivity a = host.activityRef.get();
        app.util.AppUtils.openUrl(a, at.getUrl());
    }

    @Override
    public void onDelete(BWAttachment at) {
    }
}
