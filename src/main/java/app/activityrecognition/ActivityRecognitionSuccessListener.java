/*
 * Logs through Diag that activity recognition started; unlike the failure listener it changes no
 * shared state, so the single INSTANCE can be reused.
 */
package app.activityrecognition;

import com.google.android.gms.tasks.OnSuccessListener;
import com.mivaren.context.Diag;

public final class ActivityRecognitionSuccessListener implements OnSuccessListener<Void> {
    public static final ActivityRecognitionSuccessListener INSTANCE = new ActivityRecognitionSuccessListener();

    @Override
    public final void onSuccess(Void result) {
        Diag.d("ActivityRecognitionSvc", "Activity Recognition started");
    }
}
