/*
 * Final step of the counted vehicle sync: once the counter reports that all syncs are done, it
 * folds the outcome into the shared result and then starts the schedule sync.
 */
package app.service;

import com.mivaren.context.Diag;

/**
 * Logs how many vehicles were synced and continues with the schedule sync.
 */
public class SyncTTVehiclesTask extends SyncUpManager.CountingCallback {
  public final SyncUpManager.SyncResultCallback callback;
  public final SyncUpManager syncService;

  public SyncTTVehiclesTask(SyncUpManager syncService, int count, SyncUpManager.SyncResultCallback callback) {
    // The base class is an inner class of SyncUpManager, so it is bound to the given service;
    // count is the number of syncs expected.
    syncService.super(count);
    this.syncService = syncService;
    this.callback = callback;
  }

  @Override
  public void onAllSynced() {
    Diag.i("SyncUpService", (new StringBuilder()).append("runSyncTTVehicles: ").append(this.completedCount).append(" vehicles synced").toString());
    if (this.callback != null) {
      // The & keeps any earlier false; e.g. 3 of 4 synced makes success false even if it was true.
      this.callback.success = this.callback.success & this.completedCount == this.totalCount;
    }

    // The schedule sync runs whatever the outcome, even with a null callback.
    this.syncService.runSyncSchedule(this.callback);
  }
}
