/*
 * Watches screen-on and screen-off broadcasts and passes each one to registered listeners as an
 * InteractivityInfo, while QueryInfo reads the current screen state from PowerManager directly.
 * The broadcast receiver is registered when the listener set goes from empty to one, and
 * unregistered when it becomes empty again, both under the write lock. Delivery holds the read
 * lock, so the set cannot change mid-iteration, and it wraps all listener calls in a single
 * CpuManager lock named "Interactivity event". OnDestroy drops the receiver but leaves the
 * listener set as it is.
 */
package com.mivaren.interactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.mivaren.cpu.CpuManager;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// Monitors if the user is interacting with the device
public class InteractivityMonitor
{
	private static final String LOG_AREA = "InteractivityMonitor";
	
	private final Context ctx;
	private final CpuManager cpuMgr;
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final HashSet<InteractivityListener> listeners = new HashSet<>();
	private final PowerManager pmMgr;
	private BroadcastReceiver receiver;
	private final IntentFilter filter;

	public InteractivityMonitor(final Context ctx, final CpuManager cpuMgr){
		this.ctx = ctx;

		this.cpuMgr = cpuMgr;

		pmMgr = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	/**
	 * Runs on the broadcast thread; the read lock lets deliveries overlap with each other but
	 * blocks RegisterListener and UnregisterListener until every listener has been called.
	 */
	private void InformListeners(final InteractivityInfo interactivityInfo)
	{
		rwl.readLock().lock();

		// The CPU lock is held across the whole loop, not once per listener.
		cpuMgr.acquireLock("Interactivity event");

		for(final InteractivityListener listener : this.listeners){
			listener.OnInteractivityChange(interactivityInfo);
		}

		cpuMgr.releaseLock("Interactivity event");

		rwl.readLock().unlock();
	}

	private void RegisterWithPmMgr()
	{
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final InteractivityInfo interactivityInfo = new InteractivityInfo(
						Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
				InformListeners(interactivityInfo);
			}
		};
		ctx.registerReceiver(this.receiver, this.filter);

	}

	private void UnregisterWithPmMgr()
	{
		if(this.receiver!=null)
		{
			ctx.unregisterReceiver(this.receiver);
			this.receiver=null;
		}
	}

	public void OnDestroy()
	{
		UnregisterWithPmMgr();
	}

	public InteractivityInfo QueryInfo()
	{
		return new InteractivityInfo(this.pmMgr.isScreenOn());
	}

	public void RegisterListener(final InteractivityListener listener)
	{
		rwl.writeLock().lock();

		// add returns false for a listener already in the set, so a duplicate changes nothing and
		// cannot trigger a second receiver registration.
		if(this.listeners.add(listener))
		{
			// A size of 1 right after a successful add means the set was empty before.
			if(1 == this.listeners.size())
				RegisterWithPmMgr();
		}

		rwl.writeLock().unlock();
	}

	public void UnregisterListener(final InteractivityListener listener)
	{
		rwl.writeLock().lock();

		// remove returns false for an unknown listener, which leaves the receiver untouched.
		if(this.listeners.remove(listener))
		{
			if(0 == this.listeners.size())
				UnregisterWithPmMgr();
		}

		rwl.writeLock().unlock();
	}
}
