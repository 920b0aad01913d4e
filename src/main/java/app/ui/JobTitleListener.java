/*
 * Takes the title returned by a dialog and sends it through FleetManager.PutMyJobTitle inside a
 * SyncCompletionListener. A VoidCallback then applies the outcome to the profile row. The row text
 * is cleared before the upload, and the pendingTitle argument identifies the same row in every
 * ProfileFragment call.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.core.DialogStringCallback;
import app.service.OrganizationService;
import app.service.SyncCompletionListener;

/**
 * Uploads the new job title; the shown text is updated on success and rolled back on failure.
 */
public class JobTitleListener implements DialogStringCallback {

    public final Context context;
    public final String pendingTitle;
    public final String initialTitle;
    public final ProfileFragment fragment;
    public final BWOrganization organization;

    public JobTitleListener(
            ProfileFragment fragment,
            String pendingTitle,
            BWOrganization organization,
            String initialTitle,
            Context context)
    {
        this.fragment = fragment;
        this.pendingTitle = pendingTitle;
        this.organization = organization;
        this.initialTitle = initialTitle;
        this.context = context;
    }


    @Override
    public void onString(final String title) {

        final OrganizationService cloudService = fragment.getIdentityManager();

        // Without an organization service the method returns before the text is cleared, so
        // nothing is sent and the shown title stays as it was.
        if (cloudService == null) {
            return;
        }

        int id = this.organization.getId();
        ProfileFragment.clearChildText(this.fragment, this.pendingTitle);

        OrganizationService.VoidCallback listener = new OrganizationService.VoidCallback() {

            @Override
            public void onSuccess() {
                // On success the title is first stored in the local identity under this
                // organization's id, then written into the row that was cleared.
                fragment.identity.setJobTitle(JobTitleListener.this.organization.getId(), title);

                // on success, reflect changes on the list
                ProfileFragment.setChildText(fragment, title, pendingTitle);
            }

            @Override
            public void onFailure(String message) {
                // on fail, bring back the original text right away
                ProfileFragment.setChildText(fragment, initialTitle, pendingTitle);

                app.util.AppUtils.showAlertSentError(context);
            }
        };

        FleetManager.PutMyJobTitle(
                id,
                title,
                new SyncCompletionListener(cloudService, listener));
    }
}
