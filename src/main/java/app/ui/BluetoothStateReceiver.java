/*
 * Receives Bluetooth LE state broadcasts and switches the header fragment's left image button
 * between the on and off icons, chosen by the intent action.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.aaafoundation.fleet.R;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public final HeaderFragment host;

    public BluetoothStateReceiver(HeaderFragment headerFragment) {
        host = headerFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action returns early, so the string switch below never gets null, which
        // would throw NullPointerException.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
        case "com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED": {
            Drawable connected = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btle_on);
            host.leftImageButton.setImageDrawable(connected);
            break;
        }

        case "com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED": {
            Drawable disconnected = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btle_off);
            host.leftImageButton.setImageDrawable(disconnected);
            break;
        }

        // Any other action leaves the icon as it is.
        default:
            break;
        }
    }
}
