/*
 * Permission helpers. One field holds a location permission name chosen once at class load by SDK
 * level. One method checks that every entry of a permission request result was granted. Another
 * checks whether the app's package info lists a given permission among its requested permissions.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivaren.context.Diag;

public class PermissionUtils {

	public static String locationPermission;

	static {
		// Below Android 10 (API 29, Q) this is the fine-location permission; from Q onward it is
		// the background-location permission.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
		else
			locationPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
	}

	/**
	 * permissions and grantResults are read by the same index, so permissions must be at least as
	 * long as grantResults. Empty arrays return true. Every denied entry is logged, not just the
	 * first.
	 */
	public static boolean checkGrantResults(String[] permissions, int[] grantResults) {
		boolean allSuccess = true;
		for(int i = 0; i < grantResults.length; i++) {
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				Diag.e("Permission", "Failed to get grant results for " + permissions[i]);
				allSuccess = false;
			}
		}
		return allSuccess;
	}

	public static boolean isPermissionDeclared(Context context, String permissionName)
	{
		try {
			// Any failure, such as the package not being found, is printed and reported as not
			// declared. A null requestedPermissions also yields false. Names must match exactly,
			// including case.
			PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			final String[] declaredPermissions = p.requestedPermissions;
			if (declaredPermissions != null) {
				for (String p1 : declaredPermissions) {
					if (p1.equals(permissionName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
