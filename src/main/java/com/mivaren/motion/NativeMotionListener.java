/*
 * Wraps a native object identified by a handle. It turns Play services activity codes into
 * MotionType ordinals and forwards them with the confidence and timestamp to native code. Ordering
 * and freeing are also delegated to native code.
 */
package com.mivaren.motion;

import com.google.android.gms.location.DetectedActivity;

public class NativeMotionListener implements Comparable {

	private static final String LOG_AREA = "NativeMotionListener";

    /**
     * Only the ordinal crosses into native code, so reordering these constants changes the values
     * native code receives.
     */
    public enum MotionType {
        Unknown,
        Stationary,
        Tilting,
        Standing,
        Walking,
        Running,
        Cycling,
        Automotive;
    }

    public enum MotionConfidence {
        Low,
        Medium,
        High;
    }

    /**
     * The handle is passed back on every motion callback.
     */
    private long handle;

    public NativeMotionListener(long handle) {
        this.handle = handle;
    }

    public void OnMotionChange(int type, double confidence, long timestamp) {
        // Any code not listed below keeps the Unknown default.
        MotionType mtn_type = MotionType.Unknown;

        switch (type) {
            case DetectedActivity.IN_VEHICLE: mtn_type = MotionType.Automotive; break;
            case DetectedActivity.ON_BICYCLE: mtn_type = MotionType.Cycling; break;
            // ON_FOOT is reported as Standing.
            case DetectedActivity.ON_FOOT: mtn_type = MotionType.Standing; break;
            case DetectedActivity.TILTING: mtn_type = MotionType.Tilting; break;
            case DetectedActivity.RUNNING: mtn_type = MotionType.Running; break;
            case DetectedActivity.WALKING: mtn_type = MotionType.Walking; break;
            case DetectedActivity.STILL: mtn_type = MotionType.Stationary; break;
            case DetectedActivity.UNKNOWN: mtn_type = MotionType.Unknown; break;
        }

        OnMotionChange(handle, mtn_type.ordinal(), confidence, timestamp);
    }

    native private int NativeCompare(NativeMotionListener fl);

    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException for any other type; TreeSet ordering in
        // NativeMotionManager depends on this result.
        return (int) NativeCompare((NativeMotionListener) obj);
    }

    native private void OnMotionChange(long handle, int type, double confidence, long unixMilli);
    native private void FreeNative();

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // The native side is freed after the superclass finalizer runs.
        FreeNative();
    }
}
