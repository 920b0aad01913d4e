/*
 * Reports the notification permission as granted exactly when NotificationManagerCompat says
 * notifications are enabled for this app, using the base class's context.
 */
package com.mivaren.permission;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may show notifications.
 */
public class PushPermissionManager extends PermissionManager {

	public PushPermissionManager(Context context) {
		super(context);
	}

	@Override
	protected boolean isPermissionGranted() {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
