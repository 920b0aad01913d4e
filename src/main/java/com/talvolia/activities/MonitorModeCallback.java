/*
 * Bundles the toggle that made the request with the monitoring state it chose, as the
 * MonitorModeWorker2.Marker that MonitorToggleTask receives for a forced mode change.
 */
package com.talvolia.activities;

import app.core.ThreadChecks;

import com.talvolia.workers.MonitorModeWorker2;

public class MonitorModeCallback implements MonitorModeWorker2.Marker {
    public final MonitorModeToggle msm;
    public final ThreadChecks.MonitoringState mode;

    public MonitorModeCallback(MonitorModeToggle toggle, ThreadChecks.MonitoringState mode) {
        this.msm = toggle;
        this.mode = mode;
    }
}
