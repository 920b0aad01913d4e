package com.mivaren.permission;

import android.content.Context;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tells its listeners whether one permission is granted. Android sends no broadcast when a
 * permission changes, so the state is read again on each checkPermission, and listeners hear only
 * real changes.
 */
public abstract class PermissionManager {
	protected final Context context;
	private final HashSet<PermissionListener> listeners = new HashSet<>();
	private final ReentrantLock lock = new ReentrantLock();
	private Boolean lastGranted = null;

	protected PermissionManager(Context context) {
		this.context = context;
	}

	protected abstract boolean isPermissionGranted();

	/**
	 * A new listener hears the current state at once.
	 */
	public void register(PermissionListener listener) {
		listener.onPermissionUpdate(this, isPermissionGranted());
		lock.lock();
		listeners.add(listener);
		lock.unlock();
	}

	public void unregister(PermissionListener listener) {
		lock.lock();
		listeners.remove(listener);
		lock.unlock();
	}

	public void checkPermission() {
		boolean granted = isPermissionGranted();
		lock.lock();
		if (lastGranted == null || lastGranted != granted) {
			lastGranted = granted;
			for (PermissionListener listener : listeners) {
				listener.onPermissionUpdate(this, granted);
			}
		}
		lock.unlock();
	}
}
