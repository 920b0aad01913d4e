/*
 * Keeps the CPU awake through one PowerManager wake lock shared by all callers. It counts acquires
 * itself and releases the lock when the count returns to zero, and every count change is
 * synchronized on the instance.
 */
package com.mivaren.cpu;

import android.content.Context;
import android.os.PowerManager;

import com.mivaren.context.Diag;

public class CpuManager {
    private static final String LOG_AREA = "AndroidCPUManager";
    private static final String TAG = "CpuManager";
    private volatile int cntr = 0;
    private PowerManager.WakeLock wakeLock = null;

    public CpuManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (powerManager != null) {
            PowerManager.WakeLock lock = powerManager.newWakeLock(1, TAG);
            this.wakeLock = lock;
            if (lock == null) {
                Diag.e(LOG_AREA, "wakeLock is null");
            } else {
                // With reference counting off, one release() frees the lock however many acquire()
                // calls came before, which is why cntr tracks the nesting instead.
                lock.setReferenceCounted(false);
            }
        }
    }

    public void acquireLock(String str) {
        synchronized (this) {
            if (this.wakeLock == null) {
                return;
            }
            this.cntr++;
            // The system drops the lock after 600000 ms (10 minutes) even if releaseLock is never
            // called.
            this.wakeLock.acquire(600000L);
        }
    }

    public void releaseLock(String str) {
        synchronized (this) {
            if (this.wakeLock == null) {
                return;
            }
            // Calls must pair with acquireLock. Two acquires give 2; the first release gives 1 and
            // keeps the lock, and the second gives 0 and releases it.
            int i = this.cntr - 1;
            this.cntr = i;
            if (i == 0) {
                this.wakeLock.release();
            }
        }
    }
}
