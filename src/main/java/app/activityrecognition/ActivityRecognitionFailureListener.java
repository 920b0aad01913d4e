/*
 * Logs a failed activity-recognition request through Diag and sets the shared static
 * ActivityRecognitionService.activityRecognitionPendingIntent to null. The single stateless
 * INSTANCE can be reused for every request.
 */
package app.activityrecognition;

import com.google.android.gms.tasks.OnFailureListener;
import com.mivaren.context.Diag;
import com.mivaren.motion.ActivityRecognitionService;

public final class ActivityRecognitionFailureListener implements OnFailureListener {
    public static final ActivityRecognitionFailureListener INSTANCE = new ActivityRecognitionFailureListener();

    @Override
    public final void onFailure(Exception exc) {
        Diag.d("ActivityRecognitionSvc", "Activity Recognition error: " + exc.toString());
        ActivityRecognitionService.activityRecognitionPendingIntent = null;
    }
}
