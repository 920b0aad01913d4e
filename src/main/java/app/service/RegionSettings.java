/*
 * Holds the default region and a preference store, plus a listener interface that reports success
 * or an error message.
 */
package app.service;

import com.talvolia.datamodel.BWRegion;

import app.prefs.PreferenceStore;

public class RegionSettings implements AppService {

    public interface RegionListener {
        void onSuccess();

        void onError(String error);
    }

    public BWRegion defaultRegion;
    public PreferenceStore prefs;

}
