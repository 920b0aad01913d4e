package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.image.ImageLoader;
import app.prefs.MivarenPrefs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Static helpers: state and thread checks, the stored monitoring state, the shared image cache
 * and the crash report keys.
 */
public class ThreadChecks {

    /**
     * Monitoring state of the engine. The _FORCED variants were chosen by the driver against the
     * drive monitoring opt-in; MUTED states run the engine without drive monitoring.
     */
    public enum MonitoringState {
        AUTOMATIC,
        AUTOMATIC_FORCED,
        MANUAL,
        MANUAL_FORCED,
        MUTED,
        MUTED_FORCED,
        UNMONITORED,
        UNMONITORED_FORCED
    }

    public static Context appContext;
    public static ImageLoader imageCache;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkMainThread(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The state last stored by setMonitoringState; AUTOMATIC when none is stored.
     */
    public static MonitoringState getMonitoringState(Context context) {
        SharedPreferences prefs = MivarenPrefs.getInstance(context).prefs;
        String name = prefs.getString("keyMonitoringMode", null);
        if (name != null) {
            try {
                return MonitoringState.valueOf(name);
            } catch (IllegalArgumentException e) {
            }
        }
        return MonitoringState.AUTOMATIC;
    }

    public static void setMonitoringState(MonitoringState state) {
        MivarenPrefs.getInstance(appContext).prefs.edit().putString("keyMonitoringMode", state.name()).apply();
    }

    public static MonitoringState getMonitorMode(Context context) {
        return getMonitoringState(context);
    }

    public static MonitoringState getDeviceState(Context context) {
        return getMonitoringState(context);
    }

    public static String getMonitoringModeName(Context context) {
        return getMonitoringState(context).name();
    }

    /**
     * True for the states in which the engine records drives, automatically or manually.
     */
    public static boolean isMonitorActive(MonitoringState state) {
        switch (state) {
            case AUTOMATIC:
            case AUTOMATIC_FORCED:
            case MANUAL:
            case MANUAL_FORCED:
                return true;
            default:
                return false;
        }
    }

    public static boolean isManualActive(MonitoringState state) {
        return state == MonitoringState.MANUAL || state == MonitoringState.MANUAL_FORCED;
    }

    public static boolean isMonitoringOn(MonitoringState state) {
        return isMonitorActive(state);
    }

    public static boolean isManualOn(MonitoringState state) {
        return isManualActive(state);
    }

    public static boolean isMonitoringActive(MonitoringState state) {
        return isMonitorActive(state);
    }

    public static boolean needsPermissions(MonitoringState state) {
        return isMonitorActive(state);
    }

    public static boolean requiresLocationPermission(MonitoringState state) {
        return isMonitorActive(state);
    }

    /**
     * Manual drives can be started only in the manual states.
     */
    public static boolean isMonitoringAllowed(MonitoringState state) {
        return isManualActive(state);
    }

    public static boolean isMonitoringEnabled(Context context) {
        return isMonitorActive(getMonitoringState(context));
    }

    /**
     * One cache of map images for the whole app, kept on disk under "images".
     */
    public static synchronized ImageLoader getImageCache(Context context) {
        if (imageCache == null) {
            ImageLoader.Params params = new ImageLoader.Params(context.getApplicationContext(), "images");
            params.diskCache = true;
            imageCache = new ImageLoader(params);
        }
        return imageCache;
    }

    public static ImageLoader imageLoaderFor(Activity activity) {
        return getImageCache(activity.getApplicationContext());
    }

    public static ImageLoader getLoaderOwner(Activity activity) {
        // A fragment may ask before it is attached; the application context serves then.
        return getImageCache(activity != null ? activity.getApplicationContext() : appContext);
    }

    public static void setDiagnostic(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setConsumerId(int consumerId) {
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(consumerId));
    }

    public static void registerConsumer(int consumerId) {
        setConsumerId(consumerId);
    }

    /**
     * Forgets the consumer reported with crashes, on logout.
     */
    public static void clearDiagnostics(Context context) {
        FirebaseCrashlytics.getInstance().setUserId("");
    }
}
