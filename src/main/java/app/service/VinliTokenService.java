/*
 * Holds a Vinli token both in memory and in shared preferences under keyVinliToken.
 */
package app.service;

import app.network.core.ApiError;
import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import app.log.DiagLog;

public class VinliTokenService implements AppService {
    public PreferenceStore preferences;
    public String token;
    public UserSession dataService;

    public interface VinliCallback {
        void onSuccess();

        void onFailure(ApiError error);
    }

    public void clearToken() {
        token = null;
        DiagLog.removeKey(((MivarenPrefs)preferences).sharedPreferences, "keyVinliToken");
    }

    /**
     * A null or empty token is ignored, leaving any earlier token in place; clearToken removes it
     * from both places.
     */
    public void saveToken(String token) {
        if (token != null && token.length() > 0) {
            this.token = token;
            ((MivarenPrefs)preferences).sharedPreferences.edit().putString("keyVinliToken", token).apply();
        }
    }
}
