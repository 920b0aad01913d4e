/*
 * Picks the first main section to open from the launch screen and starts it, then marks the
 * application lifecycle ready and refreshes monitoring. The session, job, score report and
 * organization services come from the shared ServiceFactory by id. Jobs wins when jobs may be
 * shown, the user has organizations and a job is active. Otherwise Score is chosen when a cached
 * report exists and is not hidden for a zero score, and Trips is the fallback.
 */
package app.fleet.ui;

import app.core.Section;
import app.service.JobManager;
import app.service.OrganizationService;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.util.AppUtils;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;

public final class TabsTask implements Runnable
{
    public final LauncherActivity activity;

    public TabsTask(LauncherActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final void run() {

        LauncherActivity activity = this.activity;
        SessionManager session = (SessionManager) ServiceFactory.getInstance(activity.getApplicationContext())
                .getService(23);
        JobManager jobManager = (JobManager) ServiceFactory.getInstance(activity.getApplicationContext())
                .getService(31);
        ScoreReportService report = (ScoreReportService) ServiceFactory.getInstance(activity.getApplicationContext())
                .getService(27);
        OrganizationService orgService = (OrganizationService) ServiceFactory.getInstance(activity.getApplicationContext())
                .getService(2);

        boolean jobsAllowed = session.canShowJobs(activity.getApplicationContext()) && orgService.hasOrganizations();

        Section section;

        // Worked case: jobs allowed but 0 active jobs falls through; a cached report with
        // hideScoreWhenZero true and main rate 0.0 also falls through to TRIPS, while the same
        // report with rate 2.5 picks SCORE.
        if (jobsAllowed && (jobManager.getActiveJobCount() > 0L)) {
            section = Section.JOBS;
        }
        else if ((report.getCachedReport() != null) &&
                (!report.getCachedReport().getHideScoreWhenZero() ||
                        (report.getCachedReport().getScoreMainRate() != 0.0))) {
            section = Section.SCORE;
        }
        else {
            section = Section.TRIPS;
        }

        AppUtils.startScreen(activity, section, true);

        BWApplication app = (BWApplication)activity.getApplication();
        // Unlike LauncherStartTask, which sets this flag before its screen starts, the flag is set
        // here after the section screen starts.
        app.lifecycleReady = true;
        app.refreshMonitoring();
    }

}
