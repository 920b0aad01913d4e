package com.mivaren.context;

import android.content.Context;

import c.e.a.c.d.e_2;
import c.e.a.c.d.f_2;

public class GooglePlayServiceVerifier {

  private static final String LOG_AREA = "GooglePlayServiceVerifier";

  /**
   * Returns 0 when both checks pass, 1001 when the package lookup throws, and 1003 when the status
   * call returns nonzero.
   */
  public static int Verify(Context context) {
    try {
      context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      Diag.e(LOG_AREA, "Permission error: " + e);
      return 1001;
    }

    Object staticRef = e_2.c_4;
    int status = e_2.d.b(context, f_2.a);
    if (status != 0) {
      Diag.e(LOG_AREA, "Google play status is " + status);
      return 1003;
    }
    return 0;
  }
}
