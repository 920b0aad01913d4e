package com.mivaren.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Activity recognition access, a runtime permission from Android 10 (API 29) on; granted with the
 * install before that.
 */
public class ActivityRecognitionPermissionManager extends PermissionManager {

	public ActivityRecognitionPermissionManager(Context context) {
		super(context);
	}

	public static boolean isGranted(Context context) {
		if (Build.VERSION.SDK_INT < 29) {
			return true;
		}
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected boolean isPermissionGranted() {
		return isGranted(context);
	}
}
