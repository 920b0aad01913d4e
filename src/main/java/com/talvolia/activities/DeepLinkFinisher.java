/*
 * Runnable that ends a DeepLinkActivity with a result: it dismisses the progress dialog, returns
 * the "success" and "message" extras, and finishes without a transition animation.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;

public class DeepLinkFinisher implements Runnable
{
    public final DeepLinkActivity activity;
    public final boolean success;
    public final String message;

    public DeepLinkFinisher(DeepLinkActivity someActivity, boolean itSucceeded, String theMessage)
    {
        activity = someActivity;
        success = itSucceeded;
        message = theMessage;
    }

    @Override
    public void run()
    {
        // Late or repeated posts do nothing once the activity is finishing or destroyed, so only
        // the first result is set.
        if (!activity.isFinishing() && !activity.isDestroyed())
        {
            // Dismiss the progress dialog, set the result and finish:
            if (activity.progressDialog != null)
            {
                activity.progressDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("success", success);
            intent.putExtra("message", message);
            // The code is always RESULT_OK; callers must read the "success" extra to learn the
            // outcome.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
