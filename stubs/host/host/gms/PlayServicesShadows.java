/*
 * Host stand-in, not the product's code: Robolectric shadows that make Google Play Services
 * present on the host, as on a device that has it. GoogleApiAvailability(Light) answers SUCCESS, so
 * LauncherActivity and GooglePlayServiceVerifier take their real path, and
 * ProviderInstaller.installIfNeeded returns as after a successful install (the JVM's security
 * providers are already in place). Registered in src/test/resources/robolectric.properties.
 */
package host.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesShadows {
    private PlayServicesShadows() {
    }

    /** GoogleApiAvailability's check runs through this one. */
    @Implements(value = GoogleApiAvailabilityLight.class, isInAndroidSdk = false)
    public static class ShadowGoogleApiAvailabilityLight {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(value = ProviderInstaller.class, isInAndroidSdk = false)
    public static class ShadowProviderInstaller {
        @Implementation
        protected static void installIfNeeded(Context context) {
        }
    }
}
