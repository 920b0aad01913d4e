/*
 * Callback that receives the battery saver state each time it is reported, true when it is on.
 */
package com.mivaren.power;

public interface PowerSaveModeListener {
	void onPowerSaveModeUpdate(boolean enabled);
}
