/*
 * Supplies the fine-location check to PermissionManager, which tracks changes and notifies
 * listeners.
 */
package com.mivaren.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Fine location access.
 */
public class LocationPermissionManager extends PermissionManager {

	public LocationPermissionManager(Context context) {
		super(context);
	}

	@Override
	protected boolean isPermissionGranted() {
		// Queried fresh on each call; the base class keeps the last result to spot changes.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
