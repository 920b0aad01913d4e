/*
 * Works out which app sections the current session may show and picks the start tab. The
 * constructor reads every flag once, from the SessionManager and OrganizationService obtained from
 * ServiceFactory and from the data-collection setting; the flags are not recomputed later.
 * getPrimaryTab prefers SCORE, then JOBS, then getFallbackTab's order: TRIPS, STATUS, COLLECTOR,
 * then SETTINGS.
 */
package app.fleet.ui;

import android.content.Context;

import app.core.AppConfig;
import app.core.Section;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SessionManager;

public class TabSelector {
    public boolean hasBasicAccess;
    public boolean hasStatus;
    public boolean hasAnyAccess;
    public boolean hasTrips;
    public boolean hasJobs;
    public boolean hasRoutes;
    public boolean hasCollector;
    public boolean hasScore;

    public TabSelector(Context context) {
        SessionManager sessionManager = (SessionManager) ServiceFactory.getInstance(context).getService(23);
        SessionManager sessionManager2 = sessionManager;
        OrganizationService organizationService = (OrganizationService) ServiceFactory.getInstance(context).getService(2);
        OrganizationService organizationService2 = organizationService;
        this.hasBasicAccess = sessionManager2.canShowChat(context);
        boolean canShowAnnouncements = sessionManager2.canShowAnnouncements(context);
        // Any access means chat or announcements may be shown.
        this.hasAnyAccess = this.hasBasicAccess || canShowAnnouncements;
        // Routes and jobs also need at least one organization: canShowJobs true with no
        // organizations still gives hasJobs false.
        this.hasRoutes = sessionManager2.canShowFeed(context) && organizationService2.hasOrganizations();
        this.hasScore = sessionManager2.canShowScores(context);
        this.hasJobs = sessionManager2.canShowJobs(context) && organizationService2.hasOrganizations();
        this.hasTrips = sessionManager2.canShowTrips(context);
        this.hasStatus = sessionManager2.canShowStatus(context);
        this.hasCollector = AppConfig.isDataCollectionEnabled(context);
    }

    /**
     * Example: score hidden, jobs allowed with an organization, gives JOBS; with score and jobs
     * both off, trips off and status on, it gives STATUS.
     */
    public final Section getPrimaryTab() {
        if (this.hasScore) {
            return Section.SCORE;
        }
        if (this.hasJobs) {
            return Section.JOBS;
        }
        return getFallbackTab();
    }

    public final Section getFallbackTab() {
        if (this.hasTrips) {
            return Section.TRIPS;
        }
        if (this.hasStatus) {
            return Section.STATUS;
        }
        if (this.hasCollector) {
            return Section.COLLECTOR;
        }
        // SETTINGS is returned when no other flag is set, so this method never returns null.
        return Section.SETTINGS;
    }
}
