/*
 * Fans out system connectivity-change broadcasts to a set of listeners. The broadcast receiver
 * exists only while the set is non-empty: it is registered when the first listener is added and
 * removed when the last one leaves or the set is cleared. On each broadcast the receiver calls
 * QueryInfo to read the active network, and InformListeners then calls every listener under the
 * read lock while a CPU lock is held through CpuManager. All changes to the set take the write
 * lock.
 */
package com.mivaren.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.mivaren.context.Diag;
import com.mivaren.cpu.CpuManager;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConnectivityMonitor {
	private static final String LOG_AREA = "JavaConnectivityMonitor";
	
	/**
	 * Non-null only while registered with ctx. UnregisterWithConnMgr uses this to decide whether
	 * there is anything to remove.
	 */
	private WakefulBroadcastReceiver connectivityReceiver = null;
	private final IntentFilter connectivityActionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private final Context ctx;
	private final CpuManager cpuMgr;
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final HashSet<ConnectivityListener> listeners = new HashSet<>();

	public ConnectivityMonitor(Context ctx, CpuManager cpuMgr) {
		this.ctx = ctx;
		this.cpuMgr = cpuMgr;
	}
	
	private void InformListeners(ConnectivityInfo info) {
		rwl.readLock().lock();

		// Holds the CPU lock, under the same tag, for the whole loop so that the device stays
		// awake until every listener has been notified.
		cpuMgr.acquireLock("Connectivity update");
		for (ConnectivityListener listener : listeners) {
			listener.OnChange(info);
		}
		cpuMgr.releaseLock("Connectivity update");
		rwl.readLock().unlock();
	}
	
	private void RegisterWithConnMgr() {
		// Clears any previous receiver first, so calling this again never leaves two receivers
		// registered.
		UnregisterWithConnMgr();
		
		connectivityReceiver = new WakefulBroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Ignores the intent's extras and queries the current active network when the
				// broadcast arrives.
				InformListeners(QueryInfo());
			}
		};
		
		ctx.registerReceiver(connectivityReceiver, connectivityActionFilter);
	}

	private void UnregisterWithConnMgr() {
		if (connectivityReceiver != null) {
			ctx.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}	
	}

	public void OnDestroy() {
		UnregisterWithConnMgr();
	}

    @SuppressLint("HardwareIds")
	public ConnectivityInfo QueryInfo() {
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no connectivity service or no active network, rv keeps whatever defaults
	    // ConnectivityInfo gives its fields.
	    ConnectivityInfo rv  = new ConnectivityInfo();
		
		if (connManager != null) {
			NetworkInfo ni = connManager.getActiveNetworkInfo();
			if (ni != null) {
				rv.type = ni.getType();
				rv.connected = ni.isConnected();
			} 
		}
		
		return rv;
	}

	public void RegisterListener(ConnectivityListener listener) {
		rwl.writeLock().lock();
		
		// add returns false for a listener already present, so a duplicate never re-registers. A
		// size of 1 after a successful add means the set was empty before.
		if (listeners.add(listener) && listeners.size() == 1) {
			Diag.d(LOG_AREA, "Registering with connection manager.");
			RegisterWithConnMgr();
		}
		
		rwl.writeLock().unlock();
	}

	public void UnregisterAllListeners() {
		rwl.writeLock().lock();
		
		if (listeners.size() > 0) {
			listeners.clear();
			UnregisterWithConnMgr();
		}
		
		rwl.writeLock().unlock();
	}

	public void UnregisterListener(ConnectivityListener listener) {
		rwl.writeLock().lock();
		
		// Unregisters from the system only when this call actually removed the last listener;
		// removing an absent listener changes nothing.
		if (listeners.remove(listener) && listeners.size() == 0) {
			UnregisterWithConnMgr();
		}
		
		rwl.writeLock().unlock();
	}
}
