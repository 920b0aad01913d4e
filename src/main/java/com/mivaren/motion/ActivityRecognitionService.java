/*
 * Receives activity-recognition results from Google Play services and logs each detected activity
 * whose confidence is above 50. For vehicle, running and walking above that threshold it also
 * restarts the context service. It then re-broadcasts the incoming extras locally under the
 * ACTIVITY_RECOGNITION action. The static start and stop methods share one PendingIntent: it is
 * non-null exactly while updates are requested. onPermissionChanged routes to one or the other.
 */
package com.mivaren.motion;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activityrecognition.ActivityRecognitionFailureListener;
import app.activityrecognition.ActivityRecognitionSuccessListener;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivaren.context.ContextService;
import com.mivaren.context.Diag;
import com.mivaren.permission.ActivityRecognitionPermissionManager;

import java.util.List;

public class ActivityRecognitionService extends IntentService {

    /**
     * NativeMotionManager's receiver filters on this action, so both sides must use the same
     * string.
     */
    public static final String ACTIVITY_RECOGNITION = "com.mivaren.broadcast.ACTIVITY_RECOGNITION";

    private static final String LOG_AREA = "ActivityRecognitionSvc";
    /**
     * Set only by onEngineStarted and cleared only by onEngineStopped; a non-null value is what
     * later start calls check to skip re-registering.
     */
    public static PendingIntent activityRecognitionPendingIntent;

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents without a result are dropped silently and nothing is broadcast.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            Diag.d(LOG_AREA, "onHandleIntent: " + result.getProbableActivities());

            handleDetectedActivities(result.getProbableActivities());

            Intent rIntent = new Intent(ACTIVITY_RECOGNITION);
            // Copying all extras of the incoming intent lets the receiving side call
            // ActivityRecognitionResult.extractResult on the relayed intent.
            rIntent.putExtras(intent);

            LocalBroadcastManager.getInstance(this).sendBroadcast(rIntent);
        }
    }

    /**
     * Every entry is checked on its own, so one result holding several qualifying activities
     * triggers one Restart per qualifying activity.
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        for (DetectedActivity activity : probableActivities) {
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE: {
                    // The test is strictly greater than 50, so a confidence of 51 restarts the
                    // service while exactly 50 neither logs nor restarts.
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "IN_VEHICLE: " + activity.getConfidence());
                        ContextService.Restart(this, true, "IN_VEHICLE");
                    }
                    break;
                }
                // The bicycle, on-foot, tilting, still and unknown cases only log and never
                // restart.
                case DetectedActivity.ON_BICYCLE: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "ON_BICYCLE: " + activity.getConfidence());
                    }
                    break;
                }
                case DetectedActivity.ON_FOOT: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "ON_FOOT: " + activity.getConfidence());
                    }
                    break;
                }
                case DetectedActivity.TILTING: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "TILTING: " + activity.getConfidence());
                    }
                    break;
                }
                case DetectedActivity.RUNNING: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "RUNNING: " + activity.getConfidence());
                        ContextService.Restart(this, true, "RUNNING");
                    }
                    break;
                }
                case DetectedActivity.WALKING: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "WALKING: " + activity.getConfidence());
                        ContextService.Restart(this, true, "WALKING");
                    }
                    break;
                }
                case DetectedActivity.STILL: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "STILL: " + activity.getConfidence());
                    }
                    break;
                }
                case DetectedActivity.UNKNOWN: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "UNKNOWN: " + activity.getConfidence());
                    }
                    break;
                }
            }
        }
    }

    public static void onEngineStarted(Context ctx) {
        Diag.d(LOG_AREA, "onEngineStarted");
        // An earlier successful start leaves the field set, so repeated calls return here and
        // never request updates twice.
        if (activityRecognitionPendingIntent != null)
            return;
        // Without the permission the field stays null, so a later call, for instance from
        // onPermissionChanged, can still register.
        if (ActivityRecognitionPermissionManager.isGranted(ctx)) {
            Intent intent = new Intent(ctx, ActivityRecognitionService.class);
            // On API 31 and above the intent must be mutable because Play services adds the result
            // extras to it when it fires.
            activityRecognitionPendingIntent = PendingIntent.getService(ctx, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognitionClient client = ActivityRecognition.getClient(ctx);
            // 5 * 60 * 1000 = 300000 ms, an interval of five minutes.
            int detectionIntervalInMilliseconds = 5 * 60 * 1000;
            // The field is already set before the outcome is known; success or failure is reported
            // only to the two listeners.
            client.requestActivityUpdates(detectionIntervalInMilliseconds, activityRecognitionPendingIntent)
                .addOnSuccessListener(ActivityRecognitionSuccessListener.INSTANCE)
                .addOnFailureListener(ActivityRecognitionFailureListener.INSTANCE);
        }
    }

    public static void onEngineStopped(Context ctx, boolean restart) {
        // A restart keeps the existing subscription, so the pending intent is neither removed nor
        // cleared.
        if (restart)
            return;
        Diag.d(LOG_AREA, "onEngineStopped");
        if (activityRecognitionPendingIntent == null)
            return;

        ActivityRecognitionClient client = ActivityRecognition.getClient(ctx);
        // Removal must use the same PendingIntent instance that was passed to
        // requestActivityUpdates.
        client.removeActivityUpdates(activityRecognitionPendingIntent);

        // Clearing the field lets a later onEngineStarted register again.
        activityRecognitionPendingIntent = null;
    }

    public static void onPermissionChanged(Context ctx, boolean isGranted) {
        Diag.d(LOG_AREA, "onPermissionChanged");
        // Revocation passes restart false so that onEngineStopped actually removes the updates.
        if (isGranted)
            onEngineStarted(ctx);
        else
            onEngineStopped(ctx, false);
    }

}
