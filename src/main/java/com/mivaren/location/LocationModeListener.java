/*
 * Callback that receives a LocationModeManager.LocationProvider on each location mode update.
 */
package com.mivaren.location;

public interface LocationModeListener {
    void onLocationModeUpdate(LocationModeManager.LocationProvider provider);
}
