/*
 * Gives native code access to device capabilities: permissions, location mode, power-save mode,
 * battery and memory. The constructor builds one manager of each kind and captures the battery
 * intent and ActivityManager. Register creates a NativeDeviceCapabilityListener for a native
 * handle, subscribes it to all five managers and records it in a lock-guarded list. Unregister
 * finds that listener by handle, unsubscribes it from the same five managers, frees its native
 * side and drops it. The remaining methods read battery and memory figures or pass calls straight
 * through to a single manager.
 */
package com.mivaren.capability;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.mivaren.location.LocationModeListener;
import com.mivaren.location.LocationModeManager;
import com.mivaren.permission.ActivityRecognitionPermissionManager;
import com.mivaren.permission.LocationPermissionManager;
import com.mivaren.permission.PermissionListener;
import com.mivaren.permission.PushPermissionManager;
import com.mivaren.power.PowerSaveModeListener;
import com.mivaren.power.PowerSaveModeManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class NativeDeviceCapabilityManager {
	private final static double KB = 1024d;
	private final static double MB = 1024d * KB;
	
	private final ActivityRecognitionPermissionManager activityRecognitionPermissionManager;
	private final LocationModeManager locationModeManager;
	private final LocationPermissionManager locationPermissionManager;
	/**
	 * Guards only the listeners list. The manager register calls in Register run before the lock
	 * is taken.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private final ArrayList<NativeDeviceCapabilityListener> listeners = new ArrayList<>();
	private final PushPermissionManager pushPermissionManager;
	private final PowerSaveModeManager powerSaveModeManager;
	
	private final Intent batteryStatus;
	private final ActivityManager activityManager;
	
	public NativeDeviceCapabilityManager(Context context) {
		//Instantiate managers
		pushPermissionManager = new PushPermissionManager(context);
		locationPermissionManager = new LocationPermissionManager(context);
		activityRecognitionPermissionManager = new ActivityRecognitionPermissionManager(context);
		locationModeManager = new LocationModeManager(context);
		powerSaveModeManager = new PowerSaveModeManager(context);
		
		//This is how you pull the sticky battery status
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver returns the current sticky battery intent without registering
		// for updates. The snapshot is taken only here, so BatteryLevel and MaxBatteryLevel report
		// the values from construction time.
		batteryStatus = context.registerReceiver(null, ifilter);
		
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * Each call builds a new listener, so registering the same handle twice gives two listeners,
	 * and a single Unregister removes only the first match. The listener is subscribed to the
	 * managers before it appears in the list.
	 */
	private void Register(long nativeHandle) {
		NativeDeviceCapabilityListener listener = new NativeDeviceCapabilityListener(nativeHandle);
		
		pushPermissionManager.register(listener);
		locationPermissionManager.register(listener);
		activityRecognitionPermissionManager.register(listener);
		locationModeManager.register(listener);
		powerSaveModeManager.register(listener);
		
		lock.lock();
		listeners.add(listener);
		lock.unlock();
	}
	
	/**
	 * This is the raw level, not a percentage. Divide by MaxBatteryLevel to get one: level 45 with
	 * scale 100 gives 45%. Both methods return -1 when the extra is absent.
	 */
	public int BatteryLevel() {
		//Maybe help native out by computing %?
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	}
	
	public int MaxBatteryLevel() {
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	}
	
	public double MemoryAppUsed() {
		ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
		// Fills processInfo for the calling process, so pid below is this app's own process id.
		ActivityManager.getMyMemoryState(processInfo);
		
		int pid[] = new int[1];
		pid[0] = processInfo.pid;
		// getTotalPrivateDirty is in kilobytes, so dividing by 1024.0 gives megabytes; 51200 kB
		// returns 50.0.
		return activityManager.getProcessMemoryInfo(pid)[0].getTotalPrivateDirty() / 1024.0;
	}
	
	public double MemoryDeviceTotal() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		// totalMem is in bytes, so dividing by 1024*1024 gives megabytes; 4294967296 bytes returns
		// 4096.0.
		return memoryInfo.totalMem / (1024.0 * 1024.0);
	}
	
	public double MemoryDeviceUsed() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		// Used memory is total minus available, in the same megabyte units as MemoryDeviceTotal.
		return (memoryInfo.totalMem - memoryInfo.availMem) / (1024.0 * 1024.0);
	}
	
	public void Unregister(long nativeHandle) {
		lock.lock();
		for (NativeDeviceCapabilityListener listener : listeners) {
			// HasHandle is native, so the handle match is decided on the native side. An unknown
			// handle matches nothing and the call does nothing.
			if (listener.HasHandle(nativeHandle) == true) {
				pushPermissionManager.unregister(listener);
				locationPermissionManager.unregister(listener);
				activityRecognitionPermissionManager.unregister(listener);
				locationModeManager.unregister(listener);
				powerSaveModeManager.unregister(listener);
				// Runs after all five unregister calls, so no manager callback can reach the
				// listener once its native state has been freed.
				listener.FreeNative();
				// Removing from the list inside the for-each works only because of the break that
				// follows; continuing the loop after remove would throw
				// ConcurrentModificationException.
				listeners.remove(listener);
				break;
			}
		}
		lock.unlock();
	}
	
	//Permission Manager queries
	public void checkActivityRecognitionPermission() {
		activityRecognitionPermissionManager.checkPermission();
	}
	
	public void checkLocationPermission() {
		locationPermissionManager.checkPermission();
	}

	public void checkPushPermission() {
		pushPermissionManager.checkPermission();
	}
	
	//Register for broadcasts
	public void registerActivityRecognitionPermission(PermissionListener listener) {
		// Listeners added through these pass-through methods go straight to a single manager. They
		// are not kept in the listeners list, so Unregister(long) never touches them.
		activityRecognitionPermissionManager.register(listener);
	}
	
	public void registerLocationMode(LocationModeListener listener) {
		locationModeManager.register(listener);
	}
	
	public void registerLocationPermission(PermissionListener listener) {
		locationPermissionManager.register(listener);
	}
	
	public void registerPowerSaveMode(PowerSaveModeListener listener) {
		powerSaveModeManager.register(listener);
	}
	
	public void registerPushPermission(PermissionListener listener) {
		pushPermissionManager.register(listener);
	}
	
	//Unregister for broadcasts
	public void unregisterActivityRecognitionPermission(PermissionListener listener) {
		activityRecognitionPermissionManager.unregister(listener);
	}
	
	public void unregisterLocationMode(LocationModeListener listener) {
		locationModeManager.unregister(listener);
	}
	
	public void unregisterLocationPermission(PermissionListener listener) {
		locationPermissionManager.unregister(listener);
	}
	
	public void unregisterPowerSaveMode(PowerSaveModeListener listener) {
		powerSaveModeManager.unregister(listener);
	}
	
	public void unregisterPushPermission(PermissionListener listener) {
		pushPermissionManager.unregister(listener);
	}
}
