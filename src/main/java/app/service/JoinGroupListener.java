/*
 * Handles the outcome of joining a group. On success it refreshes the organizations through
 * OrganizationService and reports success to the caller once that refresh finishes. A failed join
 * is logged and reported as a coded error.
 */
package app.service;

import app.log.DiagLog;
import com.mivaren.context.CompletionListener;

public class JoinGroupListener implements CompletionListener {
    public final OrganizationService.VoidCallback callback;
    public final OrganizationService owner;

    public JoinGroupListener(OrganizationService organizationService, OrganizationService.VoidCallback listener) {
        this.owner = organizationService;
        this.callback = listener;
    }

    @Override
    public void OnSuccess() {
        OrganizationService organizationService = this.owner;
        // The caller is not told yet; success is reported only from inside the refresh callback
        // below.
        organizationService.fetchOrganizations(new OrganizationService.RefreshCallback(organizationService, new CompletionListener() {
            @Override
            public void OnSuccess() {
                JoinGroupListener.this.owner.reportStore.lastFetchTime = 0;
                OrganizationService.VoidCallback callback = JoinGroupListener.this.callback;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void OnFail(int errCode, String errMsg) {
                JoinGroupListener.this.owner.lastGroupFetchTime = 0;
                JoinGroupListener.this.owner.lastOverrideFetchTime = 0;
                OrganizationService.VoidCallback callback = JoinGroupListener.this.callback;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }));
    }

    @Override
    public void OnFail(int errCode, String reason) {
        DiagLog.logConcat("joinGroup KO:", reason, "OrganizationService");
        OrganizationService.VoidCallback voidCallback = this.callback;
        if (voidCallback != null) {
            // errCode 3 reaches the caller as "15-3".
            voidCallback.onFailure(15 + "-" + errCode);
        }
    }
}
