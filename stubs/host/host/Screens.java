/*
 * Host stand-in, not the product's code: the part of the device's system that Robolectric leaves
 * out. It installs the content providers the manifest declares (WorkManager's initializer among
 * them), which Robolectric does not, and sets the BLE tile stand-in (BleTile) going; it runs the
 * main looper while time passes and starts each activity or service the app asked for (through
 * Robolectric's controllers: the activity with its whole lifecycle, the one below it paused and
 * stopped, a finished one destroyed and the one below it back, handed the finished one's result
 * when it started it for one); and it tells which activity shows, its visible text and its
 * picture. An intent for another app is kept in outside.
 */
package host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class Screens {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (camera, gallery, maps, browser), which this device has not: tests read them. */
    public final List<Intent> outside = new ArrayList<>();
    private int startId;

    /** The system for the application Robolectric created: its manifest's providers installed, the BLE tile going. */
    public Screens() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProviderController.of((ContentProvider) load(p.name).getConstructor().newInstance()).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        BleTile.start(app);
    }

    /** Starts the app as its user does, from the launcher icon. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts an activity as the system does for an intent, and returns it. A new task or a
     * clear-top start first finishes the task or what stands from the same class up.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Class<? extends Activity> type = (Class<? extends Activity>) load(intent.getComponent().getClassName());
        int from = activities.size();
        for (int i = 0; i < activities.size(); i++) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && type.isInstance(activities.get(i).get())) {
                from = Math.min(from, i);
            }
        }
        for (int i = from; i < activities.size(); i++) {
            activities.get(i).get().finish();
        }
        ActivityController<? extends Activity> below = resumed;
        if (below != null) {
            below.pause();
        }
        resumed = Robolectric.buildActivity(type, intent);
        activities.add(resumed);
        resumed.setup();
        if (below != null) {
            below.stop();
        }
        return resumed.get();
    }

    /** The activity that shows. A finished one goes, and the one below it comes back. */
    public Activity top() {
        while (resumed != null && resumed.get().isFinishing()) {
            Activity gone = resumed.get();
            resumed.pause().stop();
            resumed = null;
            for (int i = activities.size() - 1; i >= 0 && resumed == null; i--) {
                if (!activities.get(i).get().isFinishing()) {
                    resumed = activities.get(i).restart();
                    deliverResult(gone, resumed.get());
                    resumed.resume().visible().topActivityResumed(true);
                }
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c != resumed && c.get().isFinishing()) {
                if (!c.get().isDestroyed()) {
                    c.destroy();
                }
                activities.remove(c);
            }
        }
        return resumed == null ? null : resumed.get();
    }

    /** An activity started for a result hands the one below it what it set, as the system does. */
    private static void deliverResult(Activity gone, Activity below) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Map<?, ?> requests = ReflectionHelpers.getField(instrumentation, "intentRequestCodeMap");
        if (requests.containsKey(new Intent.FilterComparison(gone.getIntent()))) {
            shadowOf(below).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
        }
    }

    /** Runs the looper, following what the app starts, until the showing activity passes the test. */
    public Activity until(Predicate<Activity> shown, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            Activity a = top();
            if (a != null && shown.test(a)) {
                return a;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Not shown within " + timeoutMillis + " ms; showing: " + (a == null ? "nothing" : a.getClass().getName()));
            }
        }
    }

    /** Runs the looper until an activity of the given class shows, and returns it. */
    public <T extends Activity> T until(Class<T> type) {
        return type.cast(until(type::isInstance, 20000));
    }

    /** Runs the looper for a while, following what the app starts, and returns what then shows. */
    public Activity settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        return top();
    }

    /** One step: the main looper runs what is due within 10 ms, then what the app started or stopped. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                continue; // no such service on this device
            }
            String name = info.serviceInfo.name;
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(load(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).startCommand(0, ++startId);
        }
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(c.get().getClass().getName()).destroy();
            }
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        List<Intent> started = new ArrayList<>();
        while ((intent = app.getNextStartedActivity()) != null) {
            started.add(0, intent); // Robolectric hands the newest first; the system starts them in order
        }
        for (Intent next : started) {
            if (next.getComponent() != null) {
                start(next);
            } else {
                outside.add(next);
            }
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The text the showing activity's window shows, one line a view, in layout order. */
    public String text() {
        StringBuilder out = new StringBuilder();
        collect(top().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the showing activity's window into a PNG file. */
    public File png(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Screens.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
