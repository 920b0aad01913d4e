/*
 * Leaves the launcher for the vehicle-type screen. It starts VehicleTypeActivity with the intent
 * flags given as a number, turns off the transition animation, and finishes the launcher after the
 * start call.
 */
package app.fleet.ui;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.VehicleTypeActivity;

public final class LauncherToVehicleTypeRunnable implements Runnable {
    public final LauncherActivity launcher;

    public LauncherToVehicleTypeRunnable(LauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        LauncherActivity context = this.launcher;
        Intent intent = new Intent(context, VehicleTypeActivity.class);
        intent.setFlags(0x10008000);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
        context.finish();
    }
}
