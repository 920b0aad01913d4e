/*
 * Builds every platform manager from one Context and passes shared dependencies between them. It
 * also records the app's files path and a fixed SDK version string. OnDestroy shuts down the
 * fence, alarm, interactivity and connectivity managers.
 */
package com.mivaren.pal;

import android.content.Context;

import com.mivaren.alarm.NativeAlarmManager;
import com.mivaren.capability.NativeDeviceCapabilityManager;
import com.mivaren.connectivity.ConnectivityMonitor;
import com.mivaren.cpu.CpuManager;
import com.mivaren.geo.AndroidFenceManager;
import com.mivaren.http.Client;
import com.mivaren.interactivity.InteractivityMonitor;
import com.mivaren.location.NativeLocationManager;
import com.mivaren.motion.NativeMotionManager;
import com.mivaren.rescue.Rescuer;
import com.mivaren.sensor.NativeSensorManager;

public class Pal {

    public final String resPath;
    public final String sdkVersion;

    public final Client httpClient;
    public final ConnectivityMonitor connMon;
    public final NativeAlarmManager alarmMgr;
    public final AndroidFenceManager fncMgr;
    public final InteractivityMonitor interactMon;
    public final NativeLocationManager locMgr;
    public final NativeSensorManager snsrMgr;
    public final NativeDeviceCapabilityManager capMgr;
    public final CpuManager cpuMgr;
    public final Rescuer rescuer;
    public final NativeMotionManager motMgr;

    public Pal(Context ctx) {
        // The CPU and capability managers are created first because the location, connectivity,
        // interactivity and alarm managers take them as arguments.
        cpuMgr = new CpuManager(ctx);
        capMgr = new NativeDeviceCapabilityManager(ctx);
        snsrMgr = new NativeSensorManager(ctx);
        fncMgr = new AndroidFenceManager(ctx);
        locMgr = new NativeLocationManager(ctx, capMgr);
        motMgr = new NativeMotionManager(ctx);
        connMon = new ConnectivityMonitor(ctx, cpuMgr);
        interactMon = new InteractivityMonitor(ctx, cpuMgr);
        alarmMgr = new NativeAlarmManager(ctx, cpuMgr);
        httpClient = new Client(ctx);
        // Absolute path of the app's private files directory.
        resPath = ctx.getFilesDir().getAbsolutePath();
        rescuer = new Rescuer(ctx);
        sdkVersion = "16.0.21021600";
    }

    /**
     * Only these four managers receive OnDestroy here.
     */
    public void OnDestroy() {
        fncMgr.OnDestroy();
        alarmMgr.OnDestroy();
        interactMon.OnDestroy();
        connMon.OnDestroy();
    }
}
