/*
 * Background task that removes the user from an organization remotely and then refreshes the
 * organization list through OrganizationService. The caller's VoidCallback reports success once
 * the leave succeeds, whether or not the following refresh succeeds. When the leave itself fails,
 * the error is logged and a fixed failure code is returned.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

public class LeaveOrganizationTask implements BackgroundExecutor.BackgroundTask {
    public final BWOrganization organization;
    public final OrganizationService organizationService;
    public final OrganizationService.VoidCallback callback;

    public LeaveOrganizationTask(OrganizationService organizationService,
                                BWOrganization organization,
                                OrganizationService.VoidCallback callback){
        this.organizationService = organizationService;
        this.organization = organization;
        this.callback = callback;
    }

    @Override
    public void run() {
        FleetManager.LeaveOrg(this.organization.organization(), new CompletionListener() {
            @Override
            public void OnSuccess() {
                // The refresh is wrapped in OrganizationService.RefreshCallback, whose inner
                // listener decides what the caller sees.
                organizationService.fetchOrganizations(new OrganizationService.RefreshCallback(organizationService, new CompletionListener() {
                    @Override
                    public void OnSuccess() {
                        if (callback != null)
                            callback.onSuccess();
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        // The leave already succeeded, so the caller still gets success; the group
                        // and override fetch times are reset to 0.
                        organizationService.lastGroupFetchTime = 0;
                        organizationService.lastOverrideFetchTime = 0;
                        if (callback != null)
                            callback.onSuccess();
                    }
                }));
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                // Only the remote message is logged; the callback receives a fixed code instead.
                DiagLog.log( "leaveOrganization KO:", errorMessage, "OrganizationService");
                if (callback != null)
                    callback.onFailure(String.valueOf(20));
            }
        });
    }

}
