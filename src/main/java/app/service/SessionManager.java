package app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callbacks.ContextCallbacks;
import app.core.AppConfig;
import app.core.UserSession;
import app.network.api.UserAccountCallback;
import app.network.api.ApiClient;
import app.network.api.PageIdentityConfigCallback;
import app.network.api.PageIdentityExtraFieldCallback;
import app.network.api.TokenCallback;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import app.util.AppUtils;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.RegisterRequest;
import com.mivaren.context.ClientConfig;
import com.mivaren.context.Engine;
import com.mivaren.context.QueryHandler;
import app.log.DiagLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
    Centralized operations for managing a user session
 */

public class SessionManager implements AppService, ContextCallbacks {

    /**
     * Must be a MivarenPrefs: every preference read and write in this class casts it to that
     * type to reach the underlying SharedPreferences.
     */
    public PreferenceStore storage;
    public app.service.UserSession client;
    public ThemeManager manager;
    /**
     * Also serves as the lock when reading locale and username. It must be set before any
     * visibility check or region check runs, since those use it directly.
     */
    public UserSession session;

    public long lastUpdate = 0;
    public boolean active = false;

    public interface AuthCallback {
        void onSuccess();
        void onFail(ApiError error);
    }

    public interface AccountCallback {
        void onSuccess();
        void onFail(ApiError error);
    }

    public interface IdentityCallback {
        void onSuccess();
        void onFail(ApiError error);
    }

    /**
     * Unlike the other callbacks, failures carry only a text message, which is how the engine and
     * identity queries report them.
     */
    public interface QueryCallback {
        void onSuccess();
        void onFail(String message);
    }

    public interface MarkerCallback { }

    public interface RegisterCallback {
        void onSuccess();
        void onFail(ApiError error);
    }

    @Override
    public void start(Context context) {
    }

    /**
     * Only clears the flag; stored configs and session data are kept.
     */
    @Override
    public void stop(Context context) {
        active = false;
    }

    /**
     * Checks if a user can show announcements
     *
     * @param context The context
     * @return If user can show announcements
     */
    public boolean canShowAnnouncements(Context context) {

        // No stored config means none has been fetched yet. In that case announcements are shown
        // without consulting the session.
        BWClientConfig config = getClientConfig();

        return (config == null || (config.showAnnouncements()
                && !session.isCustomer()
                && !AppConfig.isDataCollectionEnabled(context)));
    }

    /**
     * Checks if a user can show chat
     *
     * @return If user can show chat
     */
    public boolean canShowChat(Context context) {

        BWClientConfig config = getClientConfig();

        // This is the opposite default to announcements: with no stored config, chat stays hidden.
        // Status, schedule and schedules follow the same hidden-by-default rule.
        return (config != null && config.showChat()
                && !session.isCustomer()
                && !AppConfig.isDataCollectionEnabled(context));
    }

    /**
     * Checks if a user can show contact form
     *
     * @return If user can show contact form
     */
    public boolean canShowContact() {

        BWClientConfig config = getClientConfig();

        // Depends only on the config flag; customer status and data collection play no part.
        return (config == null || config.showContact());
    }

    public boolean allowsOffDutyTracking(){

     BWClientConfig config = getClientConfig();

     return (config == null || config.allowOffDutyTracking());
    }

    /**
     * Checks if a user can show dispatcher feed
     *
     * @return If user can show dispatcher feed
     */
    public boolean canShowFeed(Context context) {

        BWClientConfig config = getClientConfig();

        return (config == null || (config.showFeed() && !AppConfig.isDataCollectionEnabled(context)));
    }

    /**
     * Checks if a user can show jobs
     *
     * @param context The context
     * @return If user can show jobs
     */
    public boolean canShowJobs(Context context) {

        BWClientConfig config = getClientConfig();

        return (config == null
                || (config.showJobs() && !AppConfig.isDataCollectionEnabled(context)));
    }

    /**
     * Checks if a user can show rate app option
     *
     * @return If user can show rate app
     */
    public boolean canShowRateApp() {

        BWClientConfig config = getClientConfig();

        return (config == null || config.showRateApp());
    }

    /**
     * Checks if a user can show schedule
     *
     * @param scheduleId The the id of the schedule
     * @return If the user can show schedule
     */
    public boolean canShowSchedule(int scheduleId) {

        BWClientConfig config = getClientConfig();

        return (config != null && config.showSchedule(scheduleId) && !session.isCustomer());
    }

    /**
     * Checks if a user can show schedules
     *
     * @return If user can show schedules
     */
    public boolean canShowSchedules() {

        BWClientConfig config = getClientConfig();

        return (config != null && config.showSchedules() && !session.isCustomer());
    }

    /**
     * Checks if a user can show safety scores
     *
     * @param context The context
     * @return If the user can show safety scores
     */
    public boolean canShowScores(Context context) {

        BWClientConfig config = getClientConfig();

        // With a config, scores and feed exclude each other, so scores show only when the feed
        // does not. With no config both report true, because the null test returns before the feed
        // is checked.
        return (config == null || (config.showScores()
                && !session.isCustomer()
                && !AppConfig.isDataCollectionEnabled(context) && !canShowFeed(context)));
    }

    /**
     * Checks if a user can show share app option
     *
     * @return If the user can show share app
     */
    public boolean canShowShareApp() {

        BWClientConfig config = getClientConfig();

        return (config == null || config.showShareApp());
    }

    /**
     * Checks if a user can show status
     *
     * @param context The context
     * @return If the user can show status
     */
    public boolean canShowStatus(Context context) {

        BWClientConfig config = getClientConfig();

        return (config != null && config.showStatus()
                && !session.isCustomer()
                && !AppConfig.isDataCollectionEnabled(context));
    }

    /**
     * Checks if a user can show trips
     *
     * @param context The context
     * @return If the user can show trips
     */
    public boolean canShowTrips(Context context) {

        BWClientConfig config = getClientConfig();

        //user can't see trips if he is customer or has enabled data collection

        return (config == null || (config.showTrips()
                && !session.isCustomer()
                && !AppConfig.isDataCollectionEnabled(context)));
    }

    /**
     * Checks if we need to change the account's region based on the current phones region
     *
     * @param context The context
     */
    public void checkRegion(Context context) {

        String userLocale;

        // Read under the session monitor, the same way this class reads other session fields.
        synchronized (session) {
            userLocale = session.language;
        }

        String phoneLocale = AppConfig.getLocale(context);

        //update when no locale is stored or the phone's locale differs

        if (userLocale == null || (phoneLocale != null && !userLocale.equals(phoneLocale))) {

            // Only the language slot is filled and the callback is null, so the outcome is
            // ignored. Stored "en" with phone "de" triggers an update. Stored "en" with a null
            // phone locale does not. Nothing stored triggers one even when the phone locale is
            // null.
            updateAccount(null, null, phoneLocale, null, null, null);
        }
    }


    /**
     * Parses the stored string on every call, so a config saved by queryClientConfigs is seen at
     * once. Returns null when the "keyClientConfigs_v2" entry is absent.
     */
    public final BWClientConfig getClientConfig() {

        //load client configuration from preferences
        SharedPreferences prefs = ((MivarenPrefs) storage).prefs;

        String serializedConfig = prefs.getString("keyClientConfigs_v2", null);

        BWClientConfig config = null;

        if (serializedConfig != null) {

            config = new BWClientConfig(serializedConfig);
        }

        return config;
    }

    /**
     * Reads the entry that clearIdentity removes; after clearing, null is what gets passed to the
     * parser.
     */
    public PageIdentityConfig getIdentityConfig() {

        //load identity configuration from preferences
        SharedPreferences prefs1 = ((MivarenPrefs) storage).prefs;

        String serializedIdentityConfig = prefs1.getString("keyIdentityConfig", null);

        return AppUtils.fromJson2(serializedIdentityConfig, PageIdentityConfig.class);
    }

    /**
     * Fire and forget: the result is discarded. Call loadAccount with a callback to learn the
     * outcome.
     */
    public void refreshAccount() {

        loadAccount(null);
    }

    /**
     * Attempts refresh the users account via remote service
     *
     * @param callback The result callback
     */
    public void loadAccount(final AccountCallback callback) {

        // Only success or failure reaches the caller; the loaded account itself is not handed
        // over. A null callback is allowed.
        ApiCallback<Object> accountCallback = new ApiCallback<Object>() {
            public void onSuccess(Object result) {

                UserAccount account = (UserAccount) result;

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ApiError error) {

                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };

        ApiClient api = client.apiClient;
        app.service.UserAccountCallback handler = new app.service.UserAccountCallback(client, accountCallback);

        // Sent with the current auth token and completes asynchronously through
        // AccountResponseCallback.
        api.accountService.getAccount(api.authToken())
                .enqueue(new UserAccountCallback(api, handler));
    }

    /**
     * Removes the extra-field and config entries; afterwards getIdentityConfig finds no stored
     * value.
     */
    public void clearIdentity() {

        //clear stored identity preferences
        SharedPreferences preferences = ((MivarenPrefs) this.storage).prefs;

        DiagLog.remove(preferences, "keyIdentityExtraFields");

        preferences = ((MivarenPrefs) this.storage).prefs;

        DiagLog.remove(preferences, "keyIdentityConfig");
    }

    /**
     * Queries client configuration settings
     */
    public void refreshClientConfigs() {

        queryClientConfigs(null);
    }

    /**
     * Queries client configuration settings
     *
     * @param listener The result listener
     */
    public void queryClientConfigs(final QueryCallback listener) {
        //query client configuration parameters

        Engine.QueryClientConfigs(new QueryHandler() {
            public void OnFail(int errorCode, String message) {

                if (listener != null) {
                    listener.onFail(message);
                }
            }

            // Only the first config of the result is stored. An empty list keeps whatever config
            // was stored before and still reports success.
            public void Result(Object result) {

                List<ClientConfig> configs = (ArrayList) result;

                if (!configs.isEmpty()) {
                    ClientConfig config = configs.get(0);
                    // apply writes to disk later but updates the in-memory preferences at once, so
                    // getClientConfig sees the new value immediately.
                    String serializedConfig = config.serialize();
                    //save client configs to preferences
                    ((MivarenPrefs) storage).prefs.edit()
                            .putString("keyClientConfigs_v2", serializedConfig)
                            .apply();
                }

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Refreshes identity data from the remote service in two consecutive requests
     */

    public void refreshIdentity(final QueryCallback listener) {

        // Two requests run in sequence: the identity config first, then the extra fields only once
        // it succeeds. A failure in either step ends the chain with its message; a null listener
        // is allowed.
        QueryCallback configCallback = new QueryCallback() {
            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onFail(message);
                }
            }

            @Override
            public void onSuccess() {

                QueryCallback callback = new QueryCallback() {
                    @Override
                    public void onFail(String message) {
                        if (listener != null) {
                            listener.onFail(message);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                };

                ApiClient api = client.apiClient;
                PageFetchListener handler
                        = new PageFetchListener(SessionManager.this, callback);

                api.identityService.getExtraFields(api.authToken())
                        .enqueue(new PageIdentityExtraFieldCallback(api, handler));
            }
        };

        ConfigCallback handler = new ConfigCallback(this, configCallback);
        ApiClient api = client.apiClient;

        api.identityService.getIdentityConfig(api.authToken())
                .enqueue(new PageIdentityConfigCallback(api, handler));
    }

    /**
     * Signs in again with the stored credentials; the identity fields are then sent by
     * PutIdentityRequestCallback.
     */
    public final void updateAccount(final String firstName, final String lastName,
                                    final String language, final String email,
                                    final String newPassword, final IdentityCallback callback) {

        // Captured before the request, so the cached-account swap below uses the name that was
        // active at call time.
        final String username = session.getUsername();
        final String password = session.getPassword();

        ApiCallback<Object> authCallback = new ApiCallback<Object>() {

            public void onSuccess(Object result) {

                //the account name changed, so replace the cached account
                if (!AppUtils.isNullOrEmpty(email) && !username.equals(email)) {
                    session.removeCachedAccount(username);
                    session.addCachedAccount(email);
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            public void onFailure(ApiError error) {

                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };

        PutIdentityRequestCallback loginCallback = new PutIdentityRequestCallback(
                client, firstName, lastName, email, newPassword, language, authCallback);

        client.login(username, password, loginCallback);
    }

    /**
     * Attempts to register user
     *
     * @param firstName    The first name
     * @param lastName     The last name
     * @param username     The username
     * @param externalId   The external id, used when no username is given
     * @param password     The password
     * @param keepSignedIn Whether the user stays signed in
     * @param callback     The callback
     */

    public final void register(String firstName, String lastName, final String username,
                               final String externalId, final String password,
                               final boolean keepSignedIn,
                               final RegisterCallback callback) {

        // keepSignedIn is handed on as the device-logging flag, applied once registration
        // succeeds.
        RegisterSuccessCallback authCallback = new RegisterSuccessCallback(this, keepSignedIn,
                username, callback);

        RegisterRequest request;

        // A non-empty username takes precedence; the external id is used only when the username is
        // null or empty.
        if (!AppUtils.isNullOrEmpty(username)) {
            request = RegisterRequest.withUsername(username, password, client.pushToken);
        } else {
            request = RegisterRequest.withExternalId(externalId, password, client.pushToken);
        }

        request.setFirstName(firstName);
        request.setLastName(lastName);

        ApiClient api = client.apiClient;
        LoginCallback handler = new LoginCallback(client, authCallback,
                request, password, firstName, lastName);

        api.accountService.register(request).enqueue(new TokenCallback(api, handler));
    }

    /**
     * A registration just signed the user in, so it counts as the last login for the re-login
     * throttle (see BaseTtActivity).
     */
    public void onRegistered() {
        lastUpdate = System.currentTimeMillis();
    }

    public boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True when the active network is of the given type and connected.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * Holds the session monitor throughout; the nested blocks re-enter the same lock, which Java
     * allows.
     */
    public boolean isRegistered() {

        UserSession currentSession = session;

        synchronized (currentSession) {

            if (!AppUtils.isNullOrEmpty(currentSession.username)) {

                boolean anonymous;

                synchronized (currentSession) {
                    anonymous = !AppUtils.isNullOrEmpty(currentSession.username)
                            && UserSession.isAnonymousAccount(currentSession.username);
                }

                if (!anonymous) {

                    boolean validId = false;

                    synchronized (currentSession) {
                        if (!AppUtils.isNullOrEmpty(currentSession.username)) {
                            try {
                                validId = UUID.fromString(currentSession.username) != null;
                            } catch (IllegalArgumentException e) {
                                validId = false;
                            }
                        }
                    }

                    if (!validId) {
                        synchronized (currentSession) {
                            boolean deviceLogging = currentSession.isDeviceLoggingEnabled;
                        }
                    }
                }
            }

            //the checks above never mark the session as registered
            return false;
        }
    }
}
