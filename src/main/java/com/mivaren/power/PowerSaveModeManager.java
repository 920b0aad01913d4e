/*
 * Watches the system power-save broadcast and passes the state to every registered listener.
 * register adds a listener and registers this receiver with the context when the set goes from
 * empty to one; unregister removes it and unregisters the receiver when the set becomes empty
 * again. The lock guards the listener set that onReceive, register and unregister share.
 */
package com.mivaren.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tells its listeners when battery saver turns on or off. This receiver is registered only while
 * there is a listener.
 */
public class PowerSaveModeManager extends BroadcastReceiver {
	private final Context context;
	private final PowerManager powerManager;
	private final HashSet<PowerSaveModeListener> listeners = new HashSet<>();
	private final ReentrantLock lock = new ReentrantLock();

	public PowerSaveModeManager(Context context) {
		this.context = context;
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	private boolean isPowerSaveMode() {
		// A missing PowerManager service reads as battery saver off.
		return powerManager != null && powerManager.isPowerSaveMode();
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The state is read from PowerManager once per broadcast, not from the intent, and every
		// listener gets that same value.
		boolean enabled = isPowerSaveMode();
		lock.lock();
		for (PowerSaveModeListener listener : listeners) {
			listener.onPowerSaveModeUpdate(enabled);
		}
		lock.unlock();
	}

	/**
	 * A new listener hears the current mode at once.
	 */
	public void register(PowerSaveModeListener listener) {
		// This runs before the lock and before the add, so a listener registered twice is told
		// again but kept once in the set.
		listener.onPowerSaveModeUpdate(isPowerSaveMode());
		lock.lock();
		if (listeners.isEmpty()) {
			context.registerReceiver(this, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
		}
		listeners.add(listener);
		lock.unlock();
	}

	public void unregister(PowerSaveModeListener listener) {
		lock.lock();
		// An unknown listener makes remove return false, so the receiver stays registered; it is
		// unregistered only when a removal leaves the set empty.
		if (listeners.remove(listener) && listeners.isEmpty()) {
			context.unregisterReceiver(this);
		}
		lock.unlock();
	}
}
