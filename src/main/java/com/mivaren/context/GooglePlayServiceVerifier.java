/*
 * Checks that the app can look up its own package info and that Google Play services are
 * available, returning 0 when both pass, 1001 when the lookup throws, or 1003 otherwise.
 */
package com.mivaren.context;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class GooglePlayServiceVerifier {

  private static final String LOG_AREA = "GooglePlayServiceVerifier";

  public static int Verify(Context context) {
    try {
      context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      Diag.e(LOG_AREA, "Permission error: " + e);
      return 1001;
    }

    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    // Any nonzero status fails; only the log keeps its value.
    if (status != 0) {
      Diag.e(LOG_AREA, "Google play status is " + status);
      return 1003;
    }
    return 0;
  }
}
