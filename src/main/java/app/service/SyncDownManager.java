/*
 * Tracks whether a sync down is pending through a boolean preference flag, and holds the services
 * that the sync-down callbacks reach through it.
 */
package app.service;

import android.content.Context;
import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;

public class SyncDownManager implements AppService {
    public Context context;
    public PreferenceStore preferences;
    public OrganizationService organizationService;
    public ScoreReportService scoreSyncer;
    public SessionManager jobManager;
    public VehicleStore vehicleService;
    public TripService dataFetcher;

    public interface SyncDownCallback {

    }

    /**
     * The cast throws ClassCastException unless the preferences object is a MivarenPrefs.
     */
    public final void clearSyncDownFlag() {
        ((MivarenPrefs) this.preferences).prefs.edit().putBoolean("keyNeedSyncDown", false).apply();
    }

    // True when no sync down is pending
    public boolean isUpToDate() {
        // A flag that was never written reads as false, so this then returns true.
        return !((MivarenPrefs) this.preferences).prefs.getBoolean("keyNeedSyncDown", false);
    }
}
