package com.mivaren.alarm;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import b.d0.e_2;
import b.d0.g_2;
import b.d0.o;
import b.d0.v;
import b.d0.y.l;

import com.mivaren.context.Diag;
import com.mivaren.context.EngineManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Fires a native alarm after a delay. The scheduling manager's pid and start time travel with the
 * work, so an alarm that outlives its manager is dropped instead of fired.
 */
public class LongAlarmWorker extends Worker {
    private static final String LOG_AREA = "LongAlarmWorker";

    private static final String ALARM_LABEL = "com.tourmalinelabs.AlarmLabel";
    private static final String NATIVE_ID = "com.tourmalinelabs.NativeId";
    private static final String NATIVE_HANDLE = "com.tourmalinelabs.NativeHandle";
    private static final String MGR_PID = "com.tourmalinelabs.MgrPID";
    private static final String MGR_START = "com.tourmalinelabs.MgrStart";

    public LongAlarmWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void cancelLongAlarm(Context context, String label) {
        Diag.d(LOG_AREA, "cancelLongAlarm: " + label);
        l.e(context).a(label);
    }

    public static void scheduleLongAlarm(Context context, String label, String nativeId, long nativeHandle,
                                         int mgrPid, long mgrStart, long delay) {
        // A null label or a zero handle schedules nothing. doWork also treats a zero handle as "no
        // alarm".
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

        // Values go in as String, String, Long, Integer, Long. doWork reads them back with
        // instanceof checks, so the boxed types must stay the same; a pid stored as long would
        // read as 0.
        Map<String, Object> params = new HashMap<>();
        params.put(ALARM_LABEL, label);
        params.put(NATIVE_ID, nativeId);
        params.put(NATIVE_HANDLE, nativeHandle);
        params.put(MGR_PID, mgrPid);
        params.put(MGR_START, mgrStart);

        e_2 data = new e_2(params);
        e_2.c(data);

        v.a_2 builder = new o.a_2(LongAlarmWorker.class);
        builder.b_4.j = new b.d0.c_2(new b.d0.c_2.a_2());
        builder = builder.e(delay, TimeUnit.MILLISECONDS);
        builder.b_4.e = data;
        o work = (o) builder.a();

        // The label is the same string cancelLongAlarm receives, so both must be built from the
        // same alarm label.
        l.e(context).c(label, g_2.REPLACE, work);
    }

    @Override
    public ListenableWorker.Result doWork() {
        e_2 data = getInputData();
        String label = data.b(ALARM_LABEL);
        String nativeId = data.b(NATIVE_ID);

        // A missing or differently typed value stays 0, and a zero handle never fires.
        long nativeHandle = 0;
        Object value = data.a.get(NATIVE_HANDLE);
        if (value instanceof Long) {
            nativeHandle = (Long)value;
        }

        // Manager references.
        int mgrPid = 0;
        value = data.a.get(MGR_PID);
        if (value instanceof Integer) {
            mgrPid = (Integer)value;
        }

        long mgrStart = 0;
        value = data.a.get(MGR_START);
        if (value instanceof Long) {
            mgrStart = (Long)value;
        }

        Diag.d(LOG_AREA, "doWork: " + label + " (pid:" + mgrPid
                + ", start:" + mgrStart
                + ", nativeId:" + nativeId
                + ", nativeHandle:" + nativeHandle
                + ")");

        NativeAlarmManager manager = EngineManager.AlarmManager();
        // A null manager, or one with another pid or start time, means this work belongs to an
        // earlier manager and is ignored. Success is returned either way.
        if (manager != null && mgrPid == manager.pid && mgrStart == manager.start
                && nativeHandle != 0) {
            // Fire expiration callback into native engine code to interpret the expiration.
            manager.Expire(nativeId, nativeHandle);
        }

        return new ListenableWorker.Result.Success();
    }
}
