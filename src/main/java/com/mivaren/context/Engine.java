/*
 * Static entry point that forwards every call to EngineManager. The Init variants build a
 * DefaultAuthMgr with no credentials, from a hashed user id, or from a name and credential, then
 * pass it with the SDK key, monitoring mode and notification info to EngineManager.Init. Most
 * other calls wrap one ContextEngine method in an anonymous operation and hand it to
 * EngineManager's CkDo, CkDoBool, CkDoInt, CkQry or CkDispatch helper. The query and dispatch
 * helpers also receive the caller's handler or listener. The integer constants are status codes
 * grouped in blocks of ten by topic.
 */
package com.mivaren.context;

import android.content.Context;

import com.mivaren.util.Digest;

import java.util.ArrayList;
import java.util.Locale;

public class Engine {
    public static final String ACTION_LIFECYCLE = "com.tourmalinelabs.engine.LIFECYLCE";

    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAILURE = 1;
    public static final int INIT_REQUIRED = 2;

    public static final int GPS_ENABLED = 10;
    public static final int GPS_DISABLED = 11;

    public static final int LOCATION_PERMISSION_GRANTED = 20;
    public static final int LOCATION_PERMISSION_DENIED = 21;

    public static final int ACTIVITY_RECOGNITION_PERMISSION_GRANTED = 70;
    public static final int ACTIVITY_RECOGNITION_PERMISSION_DENIED = 71;

    public static final int POWER_SAVE_MODE_ENABLED = 30;
    public static final int POWER_SAVE_MODE_DISABLED = 31;

    public static final int PUSH_PERMISSION_GRANTED = 40;
    public static final int PUSH_PERMISSION_DENIED = 41;

    public static final int SDK_UP_TO_DATE = 50;
    public static final int SDK_UPDATE_MANDATORY = 51;
    public static final int SDK_UPDATE_AVAILABLE = 52;

    public static final int SYNCHRONIZED = 60;

    private static final String LOG_AREA = "Engine";

    public enum ActivityType {
        OTHER,
        TRANSPORTATION,
        WALKING,
        STILL,
        HI_SPEED,
        TELEMATICS,
        STATIONARY
    }

    public enum MonitoringMode {
        AUTOMATIC,
        MANUAL,
        UNMONITORED
    }

    /**
     * Passes a DefaultAuthMgr built with no user id or credential.
     */
    @Deprecated
    public static void Init(final Context appCtxt, String sdkKey, MonitoringMode mode, NotificationInfo notifInfo, final CompletionListener listener) {

        EngineManager.Init(appCtxt, notifInfo, sdkKey, new DefaultAuthMgr(), mode, listener);
    }

    /**
     * userId must pass Digest.ValidSha256, meaning it has the right length and only hex
     * characters. Otherwise the listener gets OnFail with code 10 and the engine is not
     * initialized.
     */
    public static void Init(final Context appCtxt, String sdkKey, String userId, MonitoringMode mode, NotificationInfo notifInfo, final CompletionListener listener) {
        if (!Digest.ValidSha256(userId)) {
            listener.OnFail(10, "hashed id is wrong length or contains non hex characters");
            return;
        }
        // The user id is upper-cased, and the credential is the SHA-256 of the original userId
        // string, also upper-cased.
        EngineManager.Init(appCtxt, notifInfo, sdkKey,
                new DefaultAuthMgr(userId.toUpperCase(Locale.US), Digest.Sha256(userId).toUpperCase(Locale.US)), mode, listener);
    }

    public static void Init(final Context appCtxt, String sdkKey, String name, String credential, MonitoringMode mode, NotificationInfo notifInfo, final CompletionListener listener) {

        EngineManager.Init(appCtxt, notifInfo, sdkKey, new DefaultAuthMgr(name, credential), mode, listener);
    }

    public static void Destroy(final Context appCtxt, final CompletionListener listener) {
        EngineManager.Destroy(appCtxt, false, listener);
    }

    public static boolean IsInitialized() {
        return EngineManager.IsRunning();
    }

    public static String SdkVersion() {
        return "16.0.21021600";
    }

    /**
     * Callback through which an AuthMgr reports the result of a token request as an error code,
     * user id and token.
     */
    public interface AuthClient {

        void OnUpdateToken(int err, String uid, String token);
    }

    /**
     * Supplies tokens for the engine: RetrieveToken and OnInvalidToken both answer through the
     * given AuthClient.
     */
    public interface AuthMgr {

        void RetrieveToken(final AuthClient client);

        void OnInvalidToken(int err, final AuthClient client);

        String UserId();
    }


    public static String DeviceId(final Context appCtxt) {
        return EngineManager.DeviceId(appCtxt);
    }

    public static boolean IsSynchronized() {
        return EngineManager.CkDoBool(new EngineManager.BoolEngOp() { @Override public boolean Do(ContextEngine engine) { return engine.IsSynchronized(); } });
    }

    public static void QueryClientConfigs(final QueryHandler<ArrayList<ClientConfig>> handler) {
        EngineManager.CkQry(handler, new EngineManager.EngOp() { @Override public void Do(ContextEngine engine) { engine.QueryClientConfigs(handler); } });
    }

    /**
     * The Device is built only to log its JSON; the engine receives the raw token. The same
     * listener goes to both CkDispatch and PutDevice.
     */
    public static void SetPushToken(final String token, final CompletionListener listener) {
        EngineManager.CkDispatch(listener, new EngineManager.EngOp() { @Override public void Do(ContextEngine engine) {
            Device device = new Device(token);
            Diag.d(LOG_AREA, "Putting device " + device.ToJsonStr());
            engine.PutDevice(token, listener); }  });
    }

    public static void CheckSdkUpdateStatus(final QueryHandler<ArrayList<SdkUpdateStatus>> handler) {
        EngineManager.CkQry(handler, new EngineManager.EngOp() { @Override public void Do(ContextEngine engine) { engine.CheckSdkUpdateStatus(handler); } });
    }

    public static void MonitorDrives(final boolean monitor) {
        EngineManager.CkDo(new EngineManager.EngOp() { @Override public void Do(ContextEngine engine) { engine.MonitorDrives(monitor); } });
    }

    public static boolean IsMonitoringDrives() {
        return EngineManager.CkDoBool(new EngineManager.BoolEngOp() { @Override public boolean Do(ContextEngine engine) { return engine.IsMonitoringDrives(); } });
    }

    public static ActivityType CurrentActivityType() {
        // The engine reports the activity as an int that is used as an index into
        // ActivityType.values().
        int ordinal = EngineManager.CkDoInt(new EngineManager.IntEngOp() { @Override public int Do(ContextEngine engine) { return engine.CurrentActivityType(); } });
        // An index outside 0..6, such as -1 or 7, throws, and the exception is caught and mapped
        // to OTHER.
        try { return ActivityType.values()[ordinal]; }
        catch (Exception ex) { return ActivityType.OTHER; }
    }

    /**
     * Setter overload; the no-argument WifiUploadDelay below reads the current value back from the
     * engine.
     */
    public static void WifiUploadDelay(final int numMinutes) {
        EngineManager.CkDo(new EngineManager.EngOp() { @Override public void Do(ContextEngine engine) { engine.WifiUploadDelay(numMinutes); } });
    }

    public static int WifiUploadDelay() {
        return EngineManager.CkDoInt(new EngineManager.IntEngOp() { @Override public int Do(ContextEngine engine) { return engine.WifiUploadDelay(); } });
    }
}
