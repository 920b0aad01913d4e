package com.mivaren.rescue;

import android.content.Context;

/**
 * Lets the engine ask for its own restart, through RestartWorker, after a failure it cannot
 * recover from.
 */
public class Rescuer {
    private final Context ctx;

    public Rescuer(Context ctx) {
        this.ctx = ctx;
    }

    public void ScheduleRestart(long delayMs) {
        RestartWorker.scheduleRestart(ctx, delayMs);
    }
}
