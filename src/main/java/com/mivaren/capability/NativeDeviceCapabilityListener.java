/*
 * Passes Java-side location mode, permission and power-save notifications on to native code. Each
 * callback reduces its input to one boolean and forwards it to a private native method.
 * NativeDeviceCapabilityManager creates one instance per native handle, subscribes it to all five
 * managers, and later calls FreeNative once it has unsubscribed it.
 */
package com.mivaren.capability;

import com.mivaren.location.LocationModeListener;
import com.mivaren.location.LocationModeManager;
import com.mivaren.permission.ActivityRecognitionPermissionManager;
import com.mivaren.permission.LocationPermissionManager;
import com.mivaren.permission.PermissionListener;
import com.mivaren.permission.PermissionManager;
import com.mivaren.permission.PushPermissionManager;
import com.mivaren.power.PowerSaveModeListener;

public class NativeDeviceCapabilityListener implements LocationModeListener, PermissionListener, PowerSaveModeListener {
	/**
	 * Set once from the manager's Register; no Java code in this class reads it again.
	 */
	private long nativeHandle;
	
	public NativeDeviceCapabilityListener(long hndl) {
		nativeHandle = hndl;
	}
	
	public void onLocationModeUpdate(LocationModeManager.LocationProvider state) {
		// FULL and GPS_ONLY count as enabled. Every other provider value, including null, reports
		// false, and the comparison never dereferences state.
		OnLocationModeUpdated(state == LocationModeManager.LocationProvider.FULL || state == LocationModeManager.LocationProvider.GPS_ONLY);
	}

	public void onPermissionUpdate(PermissionManager pm, boolean state) {
		// The class must match exactly, so a subclass of one of these managers matches no branch
		// and its update is dropped without notice.
		if (pm.getClass() == LocationPermissionManager.class) {
			OnLocationPermissionUpdated(state);
		} else if (pm.getClass() == PushPermissionManager.class) {
			OnPushPermissionUpdated(state);
		} else if (pm.getClass() == ActivityRecognitionPermissionManager.class) {
			OnActivityRecognitionPermissionUpdated(state);
		}
	}

	public void onPowerSaveModeUpdate(boolean state) {
		OnPowerSaveModeUpdated(state);
	}

	// Callbacks
	private native void OnActivityRecognitionPermissionUpdated(boolean state);
	private native void OnLocationModeUpdated(boolean state);
	private native void OnLocationPermissionUpdated(boolean state);
	private native void OnPowerSaveModeUpdated(boolean state);
	private native void OnPushPermissionUpdated(boolean state);
	
	public native void FreeNative();
	public native boolean HasHandle(long hndl);
}
