package com.mivaren.sensor;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * The device's sensor service, handed to the native engine with the other platform managers.
 */
public class NativeSensorManager {
	private final Context ctx;
	private final SensorManager sensorMgr;

	public NativeSensorManager(Context ctx) {
		this.ctx = ctx;
		this.sensorMgr = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	}
}
