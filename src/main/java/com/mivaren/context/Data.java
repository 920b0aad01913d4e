package com.mivaren.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * What the engine is built with: the app's key and user, the device id, and the target and area
 * the app's manifest meta-data names.
 */
public class Data {
    private static final String TAG = "Data";
    private static final String PREFS = "TLSdkData";
    private static final String KEY_DEVICE_ID = "deviceId";

    public final String apiKey;
    public final String userId;
    public final String deviceId;
    public final String target;
    public final String area;
    public final String packageName;

    public interface BuildCb {
        void OnSuccess(Data data);
        void OnFail(int err, String msg);
    }

    private Data(String apiKey, String userId, String deviceId, String target, String area, String packageName) {
        this.apiKey = apiKey;
        this.userId = userId;
        this.deviceId = deviceId;
        this.target = target;
        this.area = area;
        this.packageName = packageName;
    }

    /**
     * Fails with code 1 for a missing key or user, before the engine is built.
     */
    public static void Build(Context ctx, String apiKey, String userId, BuildCb cb) {
        if (apiKey == null || apiKey.isEmpty() || userId == null || userId.isEmpty()) {
            cb.OnFail(1, "Missing api key or user id");
            return;
        }
        cb.OnSuccess(new Data(apiKey, userId, DeviceId(ctx), Target(ctx), Area(ctx), ctx.getPackageName()));
    }

    /**
     * A random id made on first use and kept in the SDK's preferences, so it stays the same
     * across starts.
     */
    public static synchronized String DeviceId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, 0);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * The area from the "com.tourmalinelabs.area" meta-data, "US" when absent.
     */
    public static String Area(Context ctx) {
        return Meta(ctx, "com.tourmalinelabs.area", "US");
    }

    /**
     * The target from the "com.tourmalinelabs.target" meta-data ("REL" for production), "DEV" when
     * absent.
     */
    public static String Target(Context ctx) {
        return Meta(ctx, "com.tourmalinelabs.target", "DEV");
    }

    private static String Meta(Context ctx, String key, String fallback) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String value = bundle == null ? null : bundle.getString(key);
            return value == null ? fallback : value;
        } catch (PackageManager.NameNotFoundException e) {
            Diag.w(TAG, "No meta-data for " + key, e);
            return fallback;
        }
    }
}
