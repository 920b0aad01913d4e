package app.service;

import android.content.Context;
import app.prefs.PreferenceStore;
import app.prefs.SharedPrefsStore;

public class SyncDownManager implements SyncStep {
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
     * apply() updates the in-memory value at once and writes to disk in the background.
     */
    public final void clearSyncDownFlag() {
        ((SharedPrefsStore) this.preferences).prefs.edit().putBoolean("keyNeedSyncDown", false).apply();
    }

    // True when no sync down is pending
    public boolean isUpToDate() {
        // A missing key reads as false, so a fresh install counts as up to date.
        return !((SharedPrefsStore) this.preferences).prefs.getBoolean("keyNeedSyncDown", false);
    }
}
