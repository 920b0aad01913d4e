/*
 * Host stand-in, not the product's code: a Robolectric shadow of Firebase Cloud Messaging's
 * client, which on the host has neither a FirebaseApp nor Play Services behind it.
 * FirebaseMessaging.getInstance() answers without a FirebaseApp and getToken() answers with a
 * stand-in registration token, made once per app install and kept in the app's preferences, as
 * the device keeps its token. Pushes are delivered by the test: it builds a RemoteMessage
 * (new RemoteMessage(bundle) with "from" and the data keys) and hands it to the app's
 * FirebaseMessagingService (Robolectric.buildService(FCMMessageService.class).create().get()
 * .onMessageReceived(message)). Registered in src/test/resources/robolectric.properties.
 */
package host.gms;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.util.UUID;

public final class FirebaseShadows {
    static final String PREFS = "com.google.firebase.messaging.host";
    static final String TOKEN = "token";

    private FirebaseShadows() {
    }

    @Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
    public static class ShadowFirebaseMessaging {
        private static FirebaseMessaging instance;

        @Implementation
        protected static void __staticInitializer__() {
            // The data-transport provider it sets up is not on the host.
        }

        @Implementation
        protected static synchronized FirebaseMessaging getInstance() {
            if (instance == null) {
                instance = allocate();
            }
            return instance;
        }

        @Implementation
        protected Task<String> getToken() {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0);
            synchronized (ShadowFirebaseMessaging.class) {
                String token = prefs.getString(TOKEN, null);
                if (token == null) {
                    token = "host-fcm-token:" + UUID.randomUUID();
                    prefs.edit().putString(TOKEN, token).commit();
                }
                return Tasks.forResult(token);
            }
        }

        /**
         * Its constructors need a FirebaseApp and parts that are not on the host, so the object is
         * made without one and then given its shadow.
         */
        private static FirebaseMessaging allocate() {
            try {
                Constructor<?> bare = sun.reflect.ReflectionFactory.getReflectionFactory()
                        .newConstructorForSerialization(FirebaseMessaging.class, Object.class.getDeclaredConstructor());
                FirebaseMessaging messaging = (FirebaseMessaging) bare.newInstance();
                MethodHandles.privateLookupIn(FirebaseMessaging.class, MethodHandles.lookup())
                        .findVirtual(FirebaseMessaging.class, "$$robo$init", MethodType.methodType(void.class))
                        .invoke(messaging);
                return messaging;
            } catch (Throwable e) {
                throw new IllegalStateException("cannot make FirebaseMessaging", e);
            }
        }
    }
}
