package app.service;

import com.talvolia.datamodel.BWRegion;

import app.prefs.PreferenceStore;

/**
 * Holds the current region and preference store, both unset here.
 */
public class RegionSettings implements Service {

    public interface RegionListener {
    }

    public BWRegion region;
    public PreferenceStore settings;

}
