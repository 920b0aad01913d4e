/*
 * Schedules, cancels and runs deferred WorkManager jobs that carry a native alarm's identity and
 * pass its expiry on to the engine's alarm manager. scheduleLongAlarm packs the label, native id
 * and handle, plus the scheduling manager's process id and start time, into the job's input data
 * and enqueues it as unique work named by the label. cancelLongAlarm cancels by that same name.
 * When the job runs, doWork unpacks the values and calls Expire only if the current manager has
 * the same process id and start time, so a job left by another process or manager instance does
 * nothing.
 */
package com.mivaren.alarm;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Constraints;
import androidx.work.WorkManager;

import com.mivaren.context.Diag;
import com.mivaren.context.EngineManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LongAlarmWorker extends Worker {
    private static final String LOG_AREA = "LongAlarmWorker";

    /**
     * Keys under which scheduleLongAlarm stores the alarm's values in the job input and doWork
     * reads them back; both sides must use the same strings.
     */
    private static final String ALARM_LABEL = "com.tourmalinelabs.AlarmLabel";
    private static final String NATIVE_ID = "com.tourmalinelabs.NativeId";
    private static final String NATIVE_HANDLE = "com.tourmalinelabs.NativeHandle";
    private static final String MGR_PID = "com.tourmalinelabs.MgrPID";
    private static final String MGR_START = "com.tourmalinelabs.MgrStart";

    public LongAlarmWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * The label must be the one given to scheduleLongAlarm, because it is the unique work name.
     */
    public static void cancelLongAlarm(Context context, String label) {
        Diag.d(LOG_AREA, "cancelLongAlarm: " + label);
        WorkManager.getInstance(context).cancelUniqueWork(label);
    }

    public static void scheduleLongAlarm(Context context, String label, String nativeId, long nativeHandle,
                                         int mgrPid, long mgrStart, long delay) {
        // A null label cannot name unique work, and a zero handle is the value doWork treats as no
        // alarm, so both return without scheduling.
        if (label == null
                || nativeHandle == 0) {
            return;
        }

        Diag.d(LOG_AREA, "scheduleLongAlarm: " + label
                + " (pid:" + mgrPid
                + ", start:" + mgrStart
                + ", nativeId:" + nativeId
                + ", nativeHandle:" + nativeHandle
                + ")");

        Map<String, Object> params = new HashMap<>();
        params.put(ALARM_LABEL, label);
        params.put(NATIVE_ID, nativeId);
        params.put(NATIVE_HANDLE, nativeHandle);
        params.put(MGR_PID, mgrPid);
        params.put(MGR_START, mgrStart);

        // The handle and start time go in boxed as Long and the pid as Integer, which the
        // instanceof checks in doWork rely on.
        Data data = new Data.Builder().putAll(params).build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LongAlarmWorker.class);
        // An empty constraints object, so the job waits only for its initial delay.
        builder.setConstraints(new Constraints.Builder().build());
        builder = builder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        builder.setInputData(data);
        OneTimeWorkRequest work = builder.build();

        // With REPLACE, scheduling the same label again drops the pending job: a label set for
        // 90000 ms and then for 120000 ms fires once, after the second delay.
        WorkManager.getInstance(context).enqueueUniqueWork(label, ExistingWorkPolicy.REPLACE, work);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data data = getInputData();
        String label = data.getString(ALARM_LABEL);
        String nativeId = data.getString(NATIVE_ID);

        long nativeHandle = 0;
        // Read from the raw key-value map, so a missing or differently typed value leaves the
        // handle at 0 and blocks the expiry below.
        Object value = data.getKeyValueMap().get(NATIVE_HANDLE);
        if (value instanceof Long) {
            nativeHandle = (Long)value;
        }

        // Manager references.
        int mgrPid = 0;
        value = data.getKeyValueMap().get(MGR_PID);
        if (value instanceof Integer) {
            mgrPid = (Integer)value;
        }

        long mgrStart = 0;
        value = data.getKeyValueMap().get(MGR_START);
        if (value instanceof Long) {
            mgrStart = (Long)value;
        }

        Diag.d(LOG_AREA, "doWork: " + label + " (pid:" + mgrPid
                + ", start:" + mgrStart
                + ", nativeId:" + nativeId
                + ", nativeHandle:" + nativeHandle
                + ")");

        // Matching pid and start ties the job to the manager that scheduled it; after a process
        // restart the new manager has a different pid and start time, so a leftover job is
        // ignored.
        NativeAlarmManager manager = EngineManager.AlarmManager();
        if (manager != null && mgrPid == manager.pid && mgrStart == manager.start
                && nativeHandle != 0) {
            // Fire expiration callback into native engine code to interpret the expiration.
            manager.Expire(nativeId, nativeHandle);
        }

        // Success is returned whether or not the alarm was passed on, so WorkManager does not
        // retry the job.
        return new ListenableWorker.Result.Success();
    }
}
