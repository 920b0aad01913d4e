/*
 * Keeps timers requested by native code and reports their expiry back through native methods. Set
 * picks a ShortAlarm for delays up to one minute, run on a dedicated handler thread while a CPU
 * lock is held, or a LongAlarm for longer delays, handed to LongAlarmWorker as a WorkManager job.
 * Pending alarms sit in a map keyed by native id and guarded by a lock. Cancel and Expire act only
 * when both id and handle match the stored entry; they remove it and then free the native side.
 * The public pid and start fields identify this instance to worker jobs.
 */
package com.mivaren.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.log.DiagLog;

import com.mivaren.context.Diag;
import com.mivaren.cpu.CpuManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class NativeAlarmManager {
    private static final String TAG = "NtvAlarmManager";

    /**
     * Boundary in milliseconds: a delay of exactly 60000 still uses a short alarm, and 60001 uses
     * a worker job.
     */
    private static final long SHORT_TERM_THRESHOLD = 60 * 1000;

    private final Handler shortTermHandler;
    private final HandlerThread shortTermTimerThread;
    private final HashMap<String, Alarm> alarms;
    private final ReentrantLock lock;
    private final CpuManager cpuMgr;

    private Context context;
    /**
     * start and pid are copied into every long alarm's job and compared again in
     * LongAlarmWorker.doWork.
     */
    public final long  start;
    public final int   pid;

    /**
     * Each subclass builds a label that includes the id and handle; it serves as the CPU lock name
     * for short alarms and as the unique work name for long ones.
     */
    public abstract static class Alarm {
        public final long nativeHandle;
        public final String label;
        public final String nativeId;

        public Alarm(String nativeId, long nativeHandle, String label) {
            this.label = label;
            this.nativeHandle = nativeHandle;
            this.nativeId = nativeId;
        }

        public void Cancel() {
            CancelImpl();
        }

        public void Start(long delay) {
            StartImpl(delay);
        }

        public abstract void StartImpl(long delay);
        public abstract void CancelImpl();
    }

    public class ShortAlarm extends Alarm implements Runnable {
        /**
         * true only between StartImpl and the first of run or CancelImpl; Gate clears it
         * atomically, so just one of them goes on and the CPU lock is released once.
         */
        private AtomicBoolean valid = new AtomicBoolean(false);
        public long expiration;

        public ShortAlarm(String nativeId, long nativeHandle, String label) {
            super(nativeId, nativeHandle, "ShortAlarm_" + label + "_" + nativeId + "_" + nativeHandle);
        }

        /**
         * Returns whether the alarm was still armed and disarms it in the same step.
         */
        public boolean Gate() {
            return valid.getAndSet(false);
        }

        @Override
        public void CancelImpl() {
            if(!Gate()) {
                return;
            }

            shortTermHandler.removeCallbacks(this);
            cpuMgr.releaseLock(label);
        }

        @Override
        public void StartImpl(long delay) {
            valid.set(true);
            // Wall-clock target, used only by run to measure how early or late the handler fired.
            expiration = System.currentTimeMillis() + delay;

            // Hold a CPU lock until the alarm fires or is cancelled.
            cpuMgr.acquireLock(label);
            shortTermHandler.postDelayed(this, delay);
        }

        @Override
        public void run() {
            if(!Gate()) {
                return;
            }

            long diff = System.currentTimeMillis() - expiration;
            // A gap beyond one second either way is logged but the alarm still expires; firing
            // 1500 ms after the target gives diff=1500.
            if(diff > 1000 || diff < -1000) {
                Diag.e(TAG, DiagLog.startBuilder("Short alarm expiration accuracy error: \"").append(label)
                        .append("\"").append(", diff=").append(diff).toString());
            }

            // Goes through the manager's map check, so an entry that was replaced under the same
            // id with another handle is not reported.
            NativeAlarmManager.this.Expire(nativeId, nativeHandle);
            shortTermHandler.removeCallbacks(this);
            cpuMgr.releaseLock(label);
        }
    }

    /**
     * Holds no CPU lock; timing is left to WorkManager, and the work is keyed by this label.
     */
    public class LongAlarm extends Alarm {
        public LongAlarm(String nativeId, long nativeHandle, String label) {
            super(nativeId, nativeHandle, "LongAlarm_" + label + "_" + nativeId + "_" + nativeHandle);
        }

        @Override
        public void CancelImpl() {
            LongAlarmWorker.cancelLongAlarm(context, label);
        }

        @Override
        public void StartImpl(long delay) {
            LongAlarmWorker.scheduleLongAlarm(context, label, nativeId, nativeHandle, pid, start, delay);
        }
    }

    public NativeAlarmManager(Context context, CpuManager cpu) {
        this.context = context;
        this.start = System.currentTimeMillis();
        this.pid = android.os.Process.myPid();
        this.cpuMgr = cpu;

        // All short-alarm callbacks run on this thread's looper rather than on the caller's
        // thread.
        this.shortTermTimerThread = new HandlerThread(TAG, 0);
        this.shortTermTimerThread.start();
        this.shortTermHandler = new Handler(shortTermTimerThread.getLooper());
        this.alarms = new HashMap<>();
        this.lock = new ReentrantLock();
    }

    public void Set(String nativeId, long nativeHandle, long delay, String label) {
        Alarm alarm;

        // Use a worker alarm for delays that are longer than the short alarm max delay.
        if (delay <= SHORT_TERM_THRESHOLD) {
            alarm = new ShortAlarm(nativeId, nativeHandle, label);
            DiagLog.appendAndLog(DiagLog.startBuilder("Set alarm short: \"").append(alarm.label)
                    .append("\" (delay: ").append(delay), "ms)", TAG);
        } else {
            alarm = new LongAlarm(nativeId, nativeHandle, label);
            DiagLog.appendAndLog(DiagLog.startBuilder("Set alarm long: \"").append(alarm.label)
                    .append("\" (delay: ").append(delay), "ms)", TAG);
        }

        lock.lock();
        // A second Set with the same native id overwrites the earlier entry; because Cancel and
        // Expire compare handles, the earlier alarm's later firing finds a different handle and
        // does nothing.
        alarms.put(nativeId, alarm);
        lock.unlock();

        // Started only after the entry is in the map, so even a zero-delay short alarm finds its
        // entry when it fires.
        alarm.Start(delay);
    }

    public void Cancel(String nativeId, long nativeHandle) {
        lock.lock();

        Alarm alarm = alarms.get(nativeId);
        // The handle check keeps a request for a reused id from cancelling the newer alarm under
        // that id.
        if (alarm != null && alarm.nativeHandle == nativeHandle) {
            alarms.remove(nativeId);
            Diag.d(TAG, "Cancel: \"" + alarm.label + "\"" + " - remaining: " + alarms.size());
            alarm.Cancel();

            FreeNative(nativeId, nativeHandle);
        }

        lock.unlock();
    }

    public void Expire(String nativeId, long nativeHandle) {
        lock.lock();

        Alarm alarm = alarms.get(nativeId);
        if (alarm != null && alarm.nativeHandle == nativeHandle) {
            alarms.remove(nativeId);
            Diag.d(TAG, "Expire: \"" + alarm.label + "\"" + " - remaining: " + alarms.size());

            // The native side is notified while the lock is held and before its resources are
            // freed.
            OnExpiration(nativeId, nativeHandle);

            FreeNative(nativeId, nativeHandle);
        }

        lock.unlock();
    }

    public void OnDestroy() {
        // Release the CPU lock of every short alarm still pending before the thread quits.
        lock.lock();
        // Long alarms are skipped here, so their WorkManager jobs stay enqueued.
        for (Alarm alarm : alarms.values()) {
            if (alarm instanceof ShortAlarm) {
                // This only disarms the alarm and releases its CPU lock; the entry stays in the
                // map and nothing native is freed.
                alarm.Cancel();
            }
        }
        lock.unlock();

        // quit stops the looper and drops any short-alarm callback that has not yet run.
        shortTermTimerThread.quit();
    }

    private native void OnExpiration(String nativeId, long nativeHandle);
    private native void FreeNative(String nativeId, long nativeHandle);
}
