/*
 * Host stand-in, not the product's code: what the host holds ready before Robolectric creates the
 * application, for the start (Launch) and for every test. A new process: the app's process-wide
 * state (its singletons, the engine SDK's static state, WorkManager's and LocalBroadcastManager's
 * instances, FileProvider's roots) as a fresh start has it, since one Robolectric sandbox runs every test. A device with
 * its ANDROID_ID, its clock at the wall time (Robolectric's clock, which the instrumented engine SDK
 * reads for System.currentTimeMillis, starts near 0), a keystore with no keys yet
 * (DeviceKeyStore) and a media player that plays any sound file; the engine stand-in back at its
 * seed (EngineStore.reset), the chat service empty (ChatBackend.reset); a fresh backend REST
 * stand-in on loopback that the system property fleet.backend.url points ApiClient at.
 * Robolectric calls it through src/test/resources/META-INF/services.
 */
package host;

import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import app.cache.FileCache;
import app.core.DeviceId;
import app.core.ResourceCache;
import app.core.SoundManager;
import app.core.ThreadChecks;
import app.core.UserSession;
import app.journey.geofence.JourneyManager;
import app.prefs.EncryptedPrefs;
import app.prefs.MivarenPrefs;
import app.security.SecurityHelper;
import app.service.DatabaseService;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.journeys.db.JourneyDB;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;

import host.backend.BackendStandIn;
import host.engine.EngineStore;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Collections;
import java.util.stream.Stream;

import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.SandboxClassLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class HostStart implements TestEnvironmentLifecyclePlugin {
    public static final String ANDROID_ID = "5f3c2a1e9b7d4c60";
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    /** The backend stand-in of the running start or test. */
    public static BackendStandIn backend;

    @Override
    public void onSetupApplicationState() {
        try {
            newProcess();
            Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            Security.removeProvider(DeviceKeyStore.NAME);
            Security.addProvider(new DeviceKeyStore());
            EngineStore.reset();
            com.twilio.chat.ChatBackend.reset();
            if (backend != null) {
                backend.stop();
            }
            backend = new BackendStandIn().start();
            // The device's audio plays any sound file the app hands its media player.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void newProcess() throws Exception {
        // A new process has none of the handlers of uncaught exceptions that the last start set.
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        ServiceFactory.instance = null;
        UserSession.instance = null;
        MivarenPrefs.instance = null;
        EncryptedPrefs.instance = null;
        JourneyManager.instance = null;
        SoundManager.instance = null;
        ResourceCache.instance = null;
        JourneyDB.instance = null;
        MessagingDB.INSTANCE = null;
        TwilioNotificationReceiver.pendingNotifications.clear();
        FileCache.instances.clear();
        ThreadChecks.appContext = null;
        ThreadChecks.imageCache = null;
        DeviceId.deviceUuid = null;
        SecurityHelper.initialized.set(false);
        SecurityHelper.cipher = null;
        SecurityHelper.key = null;
        ThemeManager.firstPass = true;
        // UnitFormatter is not touched: it reads the device's locale once, at its first load, and
        // loading it here would read the JVM's, before Robolectric sets the device's.
        // A thread of the last start may still be in a transaction: its database is closed and
        // forgotten under the write lock, once that transaction has ended.
        DatabaseService.lock.writeLock().lock();
        try {
            if (DatabaseService.database != null) {
                DatabaseService.database.close();
            }
            for (Field f : DatabaseService.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getName().equals("lock")) {
                    f.set(null, null);
                }
            }
        } finally {
            DatabaseService.lock.writeLock().unlock();
        }
        clear(WorkManagerImpl.class, "sDefaultInstance", "sDelegatedInstance");
        clear(LocalBroadcastManager.class, "mInstance");
        // FileProvider keeps the roots it read per authority, naming the data folders of the start that read them.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The engine SDK's classes are instrumented (robolectric.properties): each one loaded gets its
        // static initializer run again on cleared fields.
        SandboxClassLoader loader = (SandboxClassLoader) HostStart.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("com/mivaren"))) {
            Path dir = Paths.get(url.toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = dir.getParent().getParent().relativize(file).toString().replace(File.separatorChar, '.');
                    if (name.endsWith(".class") && loader.isClassLoaded(name = name.substring(0, name.length() - 6))) {
                        reinit(Class.forName(name, false, loader));
                    }
                }
            }
        }
    }

    private static void reinit(Class<?> c) throws Exception {
        if (c.isInterface() || c.isEnum() || c.isAnnotation()) {
            return;
        }
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
            }
        }
        try {
            c.getDeclaredMethod("__staticInitializer__");
        } catch (NoSuchMethodException e) {
            return; // no static initializer to run again
        }
        RobolectricInternals.classInitializing(c);
    }

    private static void clear(Class<?> c, String... names) throws Exception {
        for (String name : names) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
