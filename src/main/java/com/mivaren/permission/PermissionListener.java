/*
 * Receives the reporting PermissionManager and whether its permission is now granted.
 */
package com.mivaren.permission;

public interface PermissionListener {
	void onPermissionUpdate(PermissionManager manager, boolean granted);
}
