package app.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Creates and shows a toast within the context view.
 */
public final class ToastRunnable implements Runnable {

    /**
     * May be null, in which case run shows nothing.
     */
    public final Context context;
    public final String message;

    /**
     * Constructs a {@code ToastRunnable}.
     *
     * @param context the context view
     * @param message the message text
     */
    public ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Centered, then shifted 100 pixels vertically by the negative offset, on every toast this
        // class shows.
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.show();
    }
}
