/*
 * Decides which screen the launcher opens once startup data is loaded. The checks run in a fixed
 * order and the first that applies wins: vehicle type selection, identity extra fields, an
 * announcement link or notification, a conversation notification, location and
 * activity-recognition permission requests, and finally the tabs screen. Screens are posted to the
 * UI thread only while the launcher is started. Each permission request returns at once without
 * opening a screen. A load error shows LauncherErrorTask.
 */
package app.fleet.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.core.PermissionUtils;
import app.core.ThreadChecks;
import app.prefs.MivarenPrefs;
import app.service.SessionManager;
import app.service.StartupSequence;
import app.service.VehicleStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.util.AppUtils;

import app.log.DiagLog;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWVehicleType;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.PageResult;
import com.mivaren.context.Diag;

import java.util.ArrayList;

public class InitDataListener implements StartupSequence.StartupListener {
  public final LauncherActivity launcherActivity;


  public InitDataListener(LauncherActivity activity) {
    launcherActivity = activity;
  }

  @Override
  public void onDone() {
    LauncherActivity launcherActivity = this.launcherActivity;
    Diag.d("LauncherActivity", "checkInitData OK");
    Context activity = launcherActivity.getApplicationContext();
    // The vehicle type screen is needed only when the vehicle.type.enable flag (default false) is
    // on, no vehicle type is stored and at least one vehicle make is known. For example, a stored
    // type or an empty make list skips it.
    ArrayList vm = VehicleStore.getVehicleMakes(activity);
    boolean vte = AppUtils.getMetaBoolean(activity, "vehicle.type.enable", false);
    BWVehicleType vt = VehicleStore.getVehicleType(activity);
    if (vte && (vt == null) && vm.size() > 0) {
      DiagLog.r(
        DiagLog.j("presentVehicleTypeActivity "),
        launcherActivity.started ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)",
        "LauncherActivity"
      );
      LauncherActivity activity2 = launcherActivity;
      if (activity2.started) {
        activity2.runOnUiThread(new LauncherToVehicleTypeRunnable(activity2));
      }
    } else {
      // This SessionManager is reused further down for the chat and announcement checks.
      SessionManager sessionManager = (SessionManager) launcherActivity.getServices().getService(23);
      sessionManager.isRegistered();

      boolean go2Identity = false;
      SessionManager sm = (SessionManager) launcherActivity.getServices().getService(23);
      PageResult identityConfig = sm.getIdentityConfig();
      // Stored identity extra fields are read as JSON from the SharedPreferences behind
      // sm.storage, under keyIdentityExtraFields.
      SharedPreferences sp = ((MivarenPrefs) sm.storage).prefs;
      String jsonIdentityExtraFieldList = sp.getString("keyIdentityExtraFields", null);
      PageIdentityExtraField identityExtraFields = AppUtils.fromJson2(jsonIdentityExtraFieldList, PageIdentityExtraField.class);
      // Example: an identity config with two results and no stored extra fields sets go2Identity.
      // If fields are stored or the config has no results, the flow goes on to the notification
      // checks.
      if (identityConfig != null && !identityConfig.getResults().isEmpty() && identityExtraFields == null) {
        DiagLog.r(
          DiagLog.j("presentIdentityExtraFieldsActivity "),
          launcherActivity.started ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)",
          "LauncherActivity"
        );
        go2Identity = true;
      }

      if (go2Identity) {
        LauncherActivity activity2 = launcherActivity;
        if (activity2.started) {
          activity2.runOnUiThread(new IdentityExtraFieldsTask(activity2));
        }
      } else {
        //look for notif presence
        boolean goAnnouncement = false;

        Intent intent = launcherActivity.getIntent();
        Uri uriData = intent.getData();


        if (uriData != null) {
          String host = uriData.getHost();
          String scheme = uriData.getScheme();
          // Matches a link with scheme "talvolia", host "tlapp" and path "/announcement"; that
          // link skips the chat and announcement checks.
          if (scheme != null && scheme.equals("talvolia") && (host != null) && host.equals("tlapp")) {
            String path = uriData.getPath();
            if (path != null && path.equals("/announcement")) {
              goAnnouncement = true;
            }
          }
        }
        boolean chatOk = sessionManager.canShowChat(launcherActivity.getApplicationContext());
        boolean announcementOk = sessionManager.canShowAnnouncements(launcherActivity.getApplicationContext());

        // The announcement extra is read as a boolean and defaults to false. A notification opens
        // announcements only when chat or announcements are allowed.
        boolean fromNotif = launcherActivity.getIntent().getBooleanExtra("notif-announcement-id", false);

        if (goAnnouncement || (fromNotif && (chatOk | announcementOk))) {
          LauncherActivity activity2 = launcherActivity;
          if (activity2.started) {
            activity2.runOnUiThread(new AnnouncementTask(activity2));
          }
        } else {
          // A conversation opens only when notif-conversation-id is present and chat is allowed.
          // Otherwise the flow goes on to the permission checks.
          String intentId = launcherActivity.getIntent().getStringExtra("notif-conversation-id");
          if (intentId != null && chatOk) {
            LauncherActivity activity2 = launcherActivity;
            if (activity2.started) {
              activity2.runOnUiThread(new ConversationTask(activity2, intentId));
            }
          } else {
            boolean locationFailed;
            LauncherActivity activity1 = launcherActivity;

            Diag.d("LauncherActivity", "checkLocationPermission");
            Context ctx = activity1;
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted, and any other value
            // counts as missing.
            int isDenied = ContextCompat.checkSelfPermission(ctx, PermissionUtils.locationPermission);
            if (isDenied != 0) {
              locationFailed = true;
            } else {
              locationFailed = false;
            }


            BWApplication app = (BWApplication) activity1.getApplication();
            // Location matters only when it is missing and ThreadChecks.needsPermissions is true
            // for the mode from computeMonitoringMode.
            boolean hasLocation1 = ThreadChecks.needsPermissions(app.computeMonitoringMode());

            if (!(locationFailed && hasLocation1)) {
              Diag.d("LauncherActivity", "checkLocationPermission OK");
            } else {
              Diag.d("LauncherActivity", "checkLocationPermission need permission");
              // With location.permission.activity.bypass set, system permission dialogs are
              // requested here. Without it, the permission screen opens only when
              // app.lifecycleReady is true. If it is false, the flow continues to the next check.
              boolean bypassLocationPermissionActivity = AppUtils.getMetaBoolean(activity1, "location.permission.activity.bypass", false);
              if (bypassLocationPermissionActivity) {
                // When locationDenied is already set on the activity, no new request is made and
                // the flow moves on to activity recognition.
                if (!activity1.locationDenied) {
                  // Request by API level: on 29, background and fine location together with code
                  // 1028. Above 29, fine location alone with code 1027 until it is granted, then
                  // background alone with code 1028. Below 29, fine location alone with code 1028.
                  // Example: API 30 with fine granted asks only for background.
                  if (Build.VERSION.SDK_INT >= 29) {
                    if (Build.VERSION.SDK_INT == 29) {
                      String[] perms = new String[] {
                        "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_FINE_LOCATION"
                      };
                      ActivityCompat.requestPermissions(activity1, perms, 1028);
                      return;
                    } else {
                      //runtime background permit
                      int checkResult = ContextCompat.checkSelfPermission(activity1, "android.permission.ACCESS_FINE_LOCATION");
                      if (checkResult == 0) {
                        String p = "android.permission.ACCESS_BACKGROUND_LOCATION";
                        String[] perms = new String[] {
                          p
                        };
                        ActivityCompat.requestPermissions(activity1, perms, 1028);
                        return;
                      } else {
                        String[] perms = new String[] {
                          "android.permission.ACCESS_FINE_LOCATION"
                        };
                        ActivityCompat.requestPermissions(activity1, perms, 1027);
                        return;
                      }
                    }
                  } else {
                    //below 29
                    String[] perms = new String[] {
                      "android.permission.ACCESS_FINE_LOCATION"
                    };
                    ActivityCompat.requestPermissions(activity1, perms, 1028);
                    return;
                  }
                } else {
                  Diag.d("LauncherActivity", "checkLocationPermission already requested");
                }
              } else if (app.lifecycleReady) {
                LauncherActivity activity2 = launcherActivity;
                if (activity2.started) {
                  activity2.runOnUiThread(new LauncherToPermissionRunnable(activity2));
                }
                return;
              }
            }
            Diag.d("LauncherActivity", "checkActivityRecognitionPermission");
            // The activity-recognition runtime permission exists from API 29, so below that this
            // check is skipped.
            if (Build.VERSION.SDK_INT >= 29) {
              int isDenied1 = ContextCompat.checkSelfPermission(launcherActivity, "android.permission.ACTIVITY_RECOGNITION");
              // hasPermission is true when the permission is NOT granted.
              boolean hasPermission = isDenied1 != 0;
              LauncherActivity activity2 = launcherActivity;
              BWApplication app2 = (BWApplication) activity2.getApplication();
              boolean hasMode = ThreadChecks.needsPermissions(app2.computeMonitoringMode());
              boolean isBypassed = AppUtils.getMetaBoolean(launcherActivity, "activity.recognition.permission.bypass", false);

              if (hasPermission && hasMode && !isBypassed) {
                Diag.d("LauncherActivity", "checkActivityRecognitionPermission need permission");
                // flag is set before requesting, so a later pass logs already requested and goes
                // on to the tabs screen instead of asking again.
                if (!activity2.flag) {
                  activity2.flag = true;
                  String[] perms = new String[] {
                    "android.permission.ACTIVITY_RECOGNITION"
                  };
                  ActivityCompat.requestPermissions(activity2, perms, 1030);
                  return;
                } else {
                  Diag.d("LauncherActivity", "checkActivityRecognitionPermission already requested");
                }
              } else {
                Diag.d("LauncherActivity", "checkActivityRecognitionPermission OK");
              }
            }


            // The tabs screen is reached only when no earlier check opened a screen or returned
            // for a permission request.
            DiagLog.r(
              DiagLog.j("presentTabsActivity "),
              launcherActivity.started ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)",
              "LauncherActivity"
            );
            LauncherActivity activity2 = launcherActivity;
            if (activity2.started) {
              activity2.runOnUiThread(new TabsTask(activity2));
            }
          }
        }
      }
    }
  }

  @Override
  public void onError(String msg) {
    LauncherActivity launcherActivity = this.launcherActivity;
    DiagLog.p("checkInitData KO:", msg, "LauncherActivity");
    LauncherActivity ctx = launcherActivity;
    // Errors are shown only while the launcher is started, and are only logged otherwise.
    if (ctx.started) {
      ctx.runOnUiThread(new LauncherErrorTask(ctx, msg));
    }
  }
}
