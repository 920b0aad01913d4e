/*
 * Holds the session's services and settings and runs two flows. clearUserData wipes the stored
 * account preferences and in-memory settings while holding the settings lock. If a database
 * service is set, it then drops and recreates the user tables inside a write-locked transaction.
 * Finally it flags that a sync-down is needed. login sends the credentials through the API client
 * and accepts a success only when no consumer id is stored or the ids match, then stores
 * credentials and token. On failure it clears the token, and the password as well on HTTP 400.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.core.ThreadChecks;
import app.db.DatabaseHelper;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.network.api.ApiClient;
import app.network.api.LoginCallback;
import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.LoginRequest;
import com.mivaren.context.Diag;
import app.log.DiagLog;

public class UserSession implements AppService {
    /**
     * Error codes raised by the session itself; __alreadyLoggedIn__ carries -100 and is used when
     * a login returns a consumer id other than the stored one.
     */
    public enum ErrorCode {
        __alreadyLoggedIn__(-100);
        
        private final int code;

        private ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public DatabaseService database;
    public String pushToken;
    public PreferenceStore prefs;
    public app.core.UserSession settings;
    public ApiClient apiClient;

    public void clearUserData() {
        app.core.UserSession settings = this.settings;
        // Preferences and fields are cleared while holding the settings monitor, so code
        // synchronizing on the same object never sees a half-cleared state.
        synchronized (settings) {
            settings.store.prefs.edit().remove("a_fio").apply();
            settings.store.prefs.edit().remove("a_lvp").apply();
            settings.store.prefs.edit().remove("a_uuu").apply();
            settings.store.prefs.edit().remove("a_pwf").apply();
            settings.store.prefs.edit().remove("a_tul").apply();
            settings.store.prefs.edit().remove("a_ijt").apply();
            settings.store.prefs.edit().remove("a_lmm").apply();
            settings.store.prefs.edit().remove("a_cdb").apply();
            settings.store.prefs.edit().remove("a_mno").apply();
            settings.store.prefs.edit().remove("a_cdr").apply();
            settings.store.prefs.edit().remove("a_dll").apply();
            // Fields return to defaults: monitorDrive becomes true, the other flags become false,
            // and consumerId becomes 0, which lets the next login accept any consumer id.
            settings.username = null;
            settings.password = null;
            settings.token = null;
            settings.firstName = null;
            settings.lastName = null;
            settings.consumerId = 0L;
            settings.language = null;
            settings.isCustomer = false;
            settings.monitorDrive = true;
            settings.isDriveReportEnabled = false;
            settings.isDeviceLoggingEnabled = false;
        }
        // Without a database service the table reset is skipped, but the sync-down flag is still
        // set afterwards.
        DatabaseService databaseService = this.database;
        if (databaseService != null) {
            // The write lock covers the whole reset and is released in the outer finally, even if
            // opening the database or starting the transaction throws.
            DatabaseService.lock.writeLock().lock();
            try {
                try {
                    // A closed database is reopened as writable before the transaction begins.
                    if (!DatabaseService.database.isOpen()) {
                        DatabaseService.database = DatabaseService.databaseHelper.getWritableDatabase();
                    }
                    DatabaseService.database.beginTransaction();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateUserSpecificDB failed:", e);
                    throw e;
                }
                try {
                    // Caches are cleared inside the transaction, so no cached object outlives the
                    // table reset.
                    databaseService.clearCaches();
                    DatabaseHelper helper = DatabaseService.databaseHelper;
                    SQLiteDatabase db = DatabaseService.database;
                    // A failed attempt is retried once
                    try {
                        // The helper's onUpgrade is called directly with old version 0 and new
                        // version 1 on the open database, inside the transaction.
                        helper.onUpgrade(db, 0, 1);
                    } catch (IllegalStateException e) {
                        Diag.ThrowableString("IllegalStateException", e);
                        try {
                            helper.onUpgrade(db, 0, 1);
                        } catch (IllegalStateException retryException) {
                            Diag.ThrowableString("IllegalStateException", retryException);
                            // Rethrowing skips setTransactionSuccessful, so endTransaction below
                            // rolls the work back.
                            throw retryException;
                        }
                    }
                    // Reached only when the upgrade succeeded; without this mark endTransaction
                    // discards every change.
                    DatabaseService.database.setTransactionSuccessful();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateUserSpecificDB failed:", e);
                    throw e;
                } finally {
                    // Runs on every path, committing or rolling back according to the mark above.
                    DatabaseService.database.endTransaction();
                }
            } finally {
                DatabaseService.lock.writeLock().unlock();
            }
        }
        ((MivarenPrefs) this.prefs).prefs.edit().putBoolean("keyNeedSyncDown", true).apply();
    }

    /**
     * Sends a login request that wraps the caller's callback; a null user name fails at once and
     * no request is made.
     */
    public void login(final String userName, final String password, final ApiCallback<Authentication> wrapped) {
        if (userName == null) {
            wrapped.onFailure(new ApiError("User is null"));
            return;
        }
        LoginRequest request = new LoginRequest(userName, password);
        ApiClient client = this.apiClient;
        ApiCallback<Authentication> callback = new ApiCallback<Authentication>() {
            @Override
            public void onSuccess(Authentication data) {
                int loggedIn = data.getId();
                long stored = (long) UserSession.this.settings.getConsumerId();
                // Example: a stored id of 42 and a returned id of 42 store username, password, id
                // and token; a returned id of 17 reports error -100 and changes nothing.
                if (stored <= 0 || ((long) loggedIn) == stored) {
                    UserSession.this.settings.setUsername(userName);
                    UserSession.this.settings.setPassword(password);
                    UserSession.this.settings.setConsumerId(loggedIn);
                    UserSession.this.settings.setToken(data.getToken());
                    ((ThreadChecks) null).registerConsumer(loggedIn);
                    wrapped.onSuccess(data);
                    return;
                }
                wrapped.onFailure(new ApiError(ErrorCode.__alreadyLoggedIn__.getCode(), "Already logged in"));
            }

            @Override
            public void onFailure(ApiError error) {
                UserSession.this.settings.clearToken();
                // Only a 400 response clears the stored password as well; any other error code
                // clears just the token.
                if (error.code == 400) {
                    UserSession.this.settings.clearPassword();
                }
                Diag.d("ComService", DiagLog.startBuilder("Failed to reLoginConsumer: ").append(userName).append(" error: ").append(error.toString()).toString());
                wrapped.onFailure(error);
            }
        };
        // The request is enqueued asynchronously. The LoginCallback here is the class imported
        // from app.network.api, which takes the client and this callback. The single-type import
        // shadows the same-named class in app.service.
        client.euService.login(request).enqueue(new LoginCallback(client, callback));
    }
}
