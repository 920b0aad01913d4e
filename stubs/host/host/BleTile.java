/*
 * Host stand-in, not the product's code: the BLE tile and the component that links it to the
 * phone, a device that cannot be had here. It answers the app's broadcasts through
 * LocalBroadcastManager: a state request or a scan gets ...BT_LE_STATE_CONNECTED when the host's
 * Bluetooth adapter has a bonded device (the tile is found), else ...BT_LE_STATE_DISCONNECTED.
 * Screens sets it going with the host.
 */
package host;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BleTile extends BroadcastReceiver {
    private static final String ACTION = "com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_";

    static void start(Context context) {
        IntentFilter asks = new IntentFilter(ACTION + "STATE_REQUEST");
        asks.addAction(ACTION + "SCAN");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BleTile(), asks);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean found = !context.getSystemService(BluetoothManager.class).getAdapter().getBondedDevices().isEmpty();
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(ACTION + (found ? "STATE_CONNECTED" : "STATE_DISCONNECTED")));
    }
}
