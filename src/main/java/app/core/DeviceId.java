package app.core;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Device Identifier
 */
public class DeviceId {

    /**
     * UUID for this device
     */
    public static UUID deviceUuid = null;

    /**
     * Initialize the {@link UUID} {@link DeviceId#deviceUuid} using the device {@link Context}
     *
     * @param context the device context
     */
    public static void initDeviceUuid(Context context) {
        // Computed once per process; later calls keep the first value.
        if (deviceUuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // Name-based UUID, so the same ANDROID_ID always gives the same UUID; the random
                // fallback changes on every process start.
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } catch (UnsupportedEncodingException ex) {
                deviceUuid = UUID.randomUUID();
                ex.getStackTrace().toString();
            }
        }
    }
}
