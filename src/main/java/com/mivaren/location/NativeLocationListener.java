/*
 * Receives fused location callbacks and forwards each Location to native code through OnSample as
 * flat values, tagged with a provider code. The lock serializes sample delivery, the error sample
 * and FreeNative in Cleanup, so native state is not freed while a sample is being passed. A zero
 * handle stops delivery, and so does the mute flag. Ordering and equality among listeners come
 * from the native comparison, which the manager's TreeSet relies on.
 */
package com.mivaren.location;

import android.annotation.TargetApi;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.mivaren.context.Diag;

import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class NativeLocationListener extends LocationCallback implements Comparable {

	private static final String LOG_AREA = "AndroidLocationListenerJava";
	private final long nativeHandle;

	/**
	 * Provider codes passed as the provider argument of OnSample; NONE marks an unrecognized
	 * provider string.
	 */
	private static final int NONE = 0;
	private static final int PASSIVE = 1;
	private static final int NETWORK = 2;
	private static final int GPS = 4;
	private static final int FUSED = 5;
	private static final int ERROR = 6;

	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Set by the manager without taking this lock; read during onLocationResult.
	 */
	private boolean mute = false;

	public NativeLocationListener(final long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
	}

	public void Cleanup(){
		lock.lock();
		FreeNative();
		lock.unlock();
	}

	public void Mute(final boolean mute)
	{
		this.mute = mute;
	}

	/**
	 * Builds one debug line holding every extras key and value; null extras give an empty "extras
	 * { }".
	 */
	private void LogLocationInfo(final Location location) {

		// Log all the things
		Bundle extras = location.getExtras();
		StringBuilder bundleExtras = new StringBuilder();
		bundleExtras.append("extras {");
		if(extras != null) {
			Set<String> keys = extras.keySet();
			for (String k : keys) {
				bundleExtras.append(" ");
				bundleExtras.append(k);
				bundleExtras.append(" => ");
				bundleExtras.append(extras.get(k));
				bundleExtras.append(",");

			}
		}
		bundleExtras.append(" }");

		Diag.d(LOG_AREA, "Location: " + location.getTime() + ", " + location.getLatitude() + ", " + location.getLongitude() + ", " + location.getAccuracy() + ", " + location.getSpeed() + ", " + location.getProvider() + ", " + bundleExtras.toString());
	}

	public void OnLocationUnavailable(){
		lock.lock();
		if (this.nativeHandle != 0) {
			// The error sample carries zero timestamps and zero coordinates; only the provider
			// code is meaningful.
			OnSample(nativeHandle, ERROR, 0, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		}
		lock.unlock();
	}

	@TargetApi(17)
	private long getCompatibleElapsedTime(Location location){
		return location.getElapsedRealtimeNanos();
	}

	/**
	 * The "fused" and "error" providers are matched as literal strings; any other name maps to
	 * NONE.
	 */
	private int ProviderStringToInt(String provider)
	{
		switch (provider)
		{
			case LocationManager.PASSIVE_PROVIDER: return PASSIVE;
			case LocationManager.NETWORK_PROVIDER: return NETWORK;
			case LocationManager.GPS_PROVIDER: return GPS;
			case "fused": return FUSED;
			case "error": return ERROR;	//Errors in retrieving the location
			default: return NONE;
		}
	}

	private native void FreeNative();
	private native int NativeCompare(NativeLocationListener listener);

	private native void OnSample(final long nativeHandle, final int provider, final long timestampWall,
								 final long timestampUptime, final double lat, final double lon, final double alt,
								 final double heading, final double speed, final double horizontalAccuracy
	);

	/**
	 * Casts the argument, so passing anything other than a NativeLocationListener throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object anotherListener) {
		return NativeCompare((NativeLocationListener) anotherListener);
	}

	@Override
	public void onLocationAvailability(LocationAvailability locationAvailability) {
		Diag.i(LOG_AREA, "location Availability: " + locationAvailability.toString());

		// Only a loss of availability is forwarded; a return to availability is just logged.
		if (!locationAvailability.isLocationAvailable()){
			OnLocationUnavailable();
		}
		
	}

	@Override
	public void onLocationResult(LocationResult locationResult) {
		lock.lock();

		if (this.nativeHandle == 0) {
			Diag.w(LOG_AREA, "(nativeHandle == 0) nothing to callback");
			lock.unlock();
			return;
		}

		List<Location> locations = locationResult.getLocations();
		for (Location location : locations) {
			int provider = ProviderStringToInt(location.getProvider());
			double speed = location.getSpeed();
			// A speed of -1 tells native code the speed is unknown, both for network fixes and for
			// fixes without speed.
			if (provider == NETWORK || !location.hasSpeed()) {
				speed = -1;
			}

			// Unknown providers are still sent on with code NONE after the location is logged.
			if(provider == NONE) {
				Diag.w(LOG_AREA, "Unknown location provider: " + location.getProvider());
				LogLocationInfo(location);
			}

			// Muting abandons the rest of the batch at the first location; the lock is released
			// before the early return.
			if (mute) {
				lock.unlock();
				return;
			}

			OnSample(
					nativeHandle,
					provider, location.getTime(), getCompatibleElapsedTime(location),
					location.getLatitude(), location.getLongitude(), location.getAltitude(),
					location.getBearing(), speed, location.getAccuracy()
			);
		}
		lock.unlock();
	}
}
