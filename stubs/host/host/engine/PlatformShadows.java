/*
 * Host stand-in, not the product's code: Robolectric shadows of the native callbacks through which
 * the Java platform layer (com.mivaren.location, motion, capability, connectivity, interactivity,
 * geo, alarm, http, auth, pal) hands data to the native engine libengine.so. Each keeps what it is
 * handed in EngineStore: locations go to the running manual trips and the location log, the others
 * to EngineStore.platform. Tester's static initializer skips System.loadLibrary and its PAL test
 * checks the platform managers it is given. Registered in src/test/resources/robolectric.properties.
 */
package host.engine;

import com.mivaren.alarm.NativeAlarmManager;
import com.mivaren.auth.NativeAuthClient;
import com.mivaren.capability.NativeDeviceCapabilityListener;
import com.mivaren.connectivity.ConnectivityInfo;
import com.mivaren.connectivity.ConnectivityNativeListener;
import com.mivaren.geo.FenceEvent;
import com.mivaren.geo.FenceMgrCallback;
import com.mivaren.geo.NativeFenceListener;
import com.mivaren.http.NativeHttpCallback;
import com.mivaren.interactivity.InteractivityInfo;
import com.mivaren.interactivity.InteractivityNativeListener;
import com.mivaren.location.NativeLocationListener;
import com.mivaren.motion.NativeMotionListener;
import com.mivaren.pal.Pal;
import com.mivaren.pal.Tester;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Each shadow gives a platform-layer callback a Java body that does one of three things: it stores
 * its argument under a fixed key in EngineStore.platform, it hands a location to
 * EngineTrips.sample, or it does nothing. NativeCompare and HasHandle compare the long handle that
 * handleOf reads by reflection; the field is named nativeHandle in some classes and handle in
 * others, and a missing field raises IllegalStateException. The motion shadow replaces the stored
 * type when the timestamp changes, or when the confidence is higher for the same timestamp.
 * InvokePalTests adds one for each null manager or class loader, and one more when resPath is not
 * an existing directory.
 */
public final class PlatformShadows {
    private PlatformShadows() {}

    /** The native handle a platform object was made with. */
    static long handleOf(Object o, String field) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.getLong(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(field, e);
        }
    }

    @Implements(value = NativeLocationListener.class, isInAndroidSdk = false)
    public static class ShadowNativeLocationListener {
        @RealObject
        private NativeLocationListener real;

        @Implementation
        protected void OnSample(long nativeHandle, int provider, long timestampWall, long timestampUptime, double lat,
                                double lon, double alt, double heading, double speed, double horizontalAccuracy) {
            EngineTrips.sample(nativeHandle, provider, timestampWall, lat, lon, alt, heading, speed, horizontalAccuracy);
        }

        @Implementation
        protected int NativeCompare(NativeLocationListener other) {
            return Long.compare(handleOf(real, "nativeHandle"), handleOf(other, "nativeHandle"));
        }

        @Implementation
        protected void FreeNative() {
            EngineStore.platform.put("locationListenerFreed", handleOf(real, "nativeHandle"));
        }
    }

    @Implements(value = NativeMotionListener.class, isInAndroidSdk = false)
    public static class ShadowNativeMotionListener {
        @RealObject
        private NativeMotionListener real;

        /** Keeps the most confident motion of the newest recognition result. */
        @Implementation
        protected void OnMotionChange(long handle, int type, double confidence, long unixMilli) {
            synchronized (EngineStore.platform) {
                Object at = EngineStore.platform.get("motionTime");
                Object conf = EngineStore.platform.get("motionConfidence");
                if (at == null || (Long) at != unixMilli || (Double) conf < confidence) {
                    EngineStore.platform.put("motion", type);
                    EngineStore.platform.put("motionTime", unixMilli);
                    EngineStore.platform.put("motionConfidence", confidence);
                }
            }
        }

        @Implementation
        protected int NativeCompare(NativeMotionListener other) {
            return Long.compare(handleOf(real, "handle"), handleOf(other, "handle"));
        }

        @Implementation
        protected void FreeNative() {
        }
    }

    @Implements(value = NativeDeviceCapabilityListener.class, isInAndroidSdk = false)
    public static class ShadowNativeDeviceCapabilityListener {
        @RealObject
        private NativeDeviceCapabilityListener real;

        @Implementation
        protected void OnActivityRecognitionPermissionUpdated(boolean state) {
            EngineStore.platform.put("activityRecognitionPermission", state);
        }

        @Implementation
        protected void OnLocationModeUpdated(boolean state) {
            EngineStore.platform.put("locationMode", state);
        }

        @Implementation
        protected void OnLocationPermissionUpdated(boolean state) {
            EngineStore.platform.put("locationPermission", state);
        }

        @Implementation
        protected void OnPowerSaveModeUpdated(boolean state) {
            EngineStore.platform.put("powerSaveMode", state);
        }

        @Implementation
        protected void OnPushPermissionUpdated(boolean state) {
            EngineStore.platform.put("pushPermission", state);
        }

        @Implementation
        protected void FreeNative() {
        }

        @Implementation
        protected boolean HasHandle(long hndl) {
            return handleOf(real, "nativeHandle") == hndl;
        }
    }

    @Implements(value = ConnectivityNativeListener.class, isInAndroidSdk = false)
    public static class ShadowConnectivityNativeListener {
        @Implementation
        protected void NativeOnChange(long hndl, ConnectivityInfo ci) {
            EngineStore.platform.put("connectivity", ci);
        }
    }

    @Implements(value = InteractivityNativeListener.class, isInAndroidSdk = false)
    public static class ShadowInteractivityNativeListener {
        @Implementation
        protected void NativeOnChange(long hndl, InteractivityInfo interactivityInfo) {
            EngineStore.platform.put("interactivity", interactivityInfo);
        }
    }

    @Implements(value = NativeFenceListener.class, isInAndroidSdk = false)
    public static class ShadowNativeFenceListener {
        @RealObject
        private NativeFenceListener real;

        @Implementation
        protected void NtvOnEvent(long hndl, FenceEvent e) {
            EngineStore.platform.put("fenceEvent", e);
        }

        @Implementation
        protected int NativeCompare(NativeFenceListener other) {
            return Long.compare(handleOf(real, "handle"), handleOf(other, "handle"));
        }

        @Implementation
        protected void FreeNative() {
        }
    }

    @Implements(value = FenceMgrCallback.class, isInAndroidSdk = false)
    public static class ShadowFenceMgrCallback {
        @Implementation
        protected void NtvFencesCallback(long hndl, int error) {
            EngineStore.platform.put("fenceResult", error);
        }
    }

    @Implements(value = NativeAlarmManager.class, isInAndroidSdk = false)
    public static class ShadowNativeAlarmManager {
        @Implementation
        protected void OnExpiration(String nativeId, long nativeHandle) {
            EngineStore.platform.put("alarmExpired", nativeId);
        }

        @Implementation
        protected void FreeNative(String nativeId, long nativeHandle) {
        }
    }

    @Implements(value = NativeHttpCallback.class, isInAndroidSdk = false)
    public static class ShadowNativeHttpCallback {
        @Implementation
        protected void NativeCallback(long hndl, int httpRspCode, String errDomain, String resp,
                                      Map<String, List<String>> rspHeaders) {
            EngineStore.platform.put("httpResponse", httpRspCode);
        }

        @Implementation
        protected void NativeFreeCallback(long hndl) {
        }
    }

    @Implements(value = NativeAuthClient.class, isInAndroidSdk = false)
    public static class ShadowNativeAuthClient {
        @Implementation
        protected void NtvOnUpdateToken(long hndl, int h, String token, String error) {
            EngineStore.platform.put("authToken", token == null ? "" : token);
        }

        @Implementation
        protected void NtvFree(long hndl) {
        }
    }

    @Implements(value = Tester.class, isInAndroidSdk = false)
    public static class ShadowTester {
        @Implementation
        protected static void __staticInitializer__() {
            // No native libraries to load.
        }

        /** Counts the platform managers that are missing; 0 means the PAL passed. */
        @Implementation
        protected static int InvokePalTests(ClassLoader cl, Pal pal) {
            Object[] parts = {pal.httpClient, pal.connMon, pal.alarmMgr, pal.fncMgr, pal.interactMon, pal.locMgr,
                    pal.snsrMgr, pal.capMgr, pal.cpuMgr, pal.rescuer, pal.motMgr, cl};
            int failures = 0;
            for (Object part : parts) {
                failures += part == null ? 1 : 0;
            }
            return failures + (pal.resPath != null && new File(pal.resPath).isDirectory() ? 0 : 1);
        }
    }
}
