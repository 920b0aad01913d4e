/*
 * Handles a click by sending a local broadcast that asks for a Bluetooth LE scan; whatever
 * registered for that action does the scan.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

public class BluetoothScanClickListener implements View.OnClickListener {
    public final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    public BluetoothScanClickListener(HeaderFragment headerFragment, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager) {
        this.broadcastManager = broadcastManager;
    }

    @Override
    public void onClick(View v) {
        Intent reloadIntent = new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_SCAN");
        // A local broadcast reaches only receivers in this app's process.
        broadcastManager.sendBroadcast(reloadIntent);
    }
}
