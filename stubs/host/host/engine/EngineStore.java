/*
 * Host stand-in, not the product's code: the state of the native engine (libengine.so) and of the
 * fleet servers behind it, which cannot be had here. ShadowContextEngine and PlatformShadows answer
 * the engine's native methods from it. It keeps in memory what the app puts (identity, vehicles,
 * jobs, schedules, geofences, trips...) and reads what only the servers hold from seed.json beside
 * it. Results reach the callers on the main looper, as the native library posts them. The log lines
 * it is handed (NtvLog) go to its diagnostics file, diag/engine.log under the platform layer's
 * resPath, as the engine keeps its diagnostics there. One store per
 * Robolectric sandbox; tests call reset() to start from the seed again.
 */
package host.engine;

import android.os.Handler;
import android.os.Looper;

import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityListener;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Data;
import com.mivaren.context.Drive;
import com.mivaren.context.Engine;
import com.mivaren.context.EngineEventListener;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LogLstnr;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleEntry;
import com.mivaren.context.TelematicsAlarmListener;
import com.mivaren.context.TelematicsEventListener;
import com.mivaren.pal.Pal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class EngineStore {
    // Failure codes the stand-in reports; callers only log or show them.
    public static final int BAD_REQUEST = 400, NOT_LOGGED_IN = 401, FORBIDDEN = 403, NOT_FOUND = 404,
            NOT_SERVED = 501;

    /** What one user has on the servers and in the engine. */
    public static final class Account {
        public final String user;
        public final JSONObject identity;
        public final Set<Integer> groups = new LinkedHashSet<>();
        public final Map<Integer, String> jobTitles = new HashMap<>();
        public final Map<Integer, Object> orgFieldValues = new HashMap<>();
        public final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
        public String currentVehicle;
        public JSONObject vehicleType;
        public final Map<Integer, JSONObject> schedules = new LinkedHashMap<>();
        public final Map<Integer, JSONObject> overrides = new LinkedHashMap<>();
        public final Map<String, EngineTrips.Trip> trips = new LinkedHashMap<>();
        public final List<com.mivaren.context.Location> locations = new ArrayList<>();
        public String pushToken;
        public String activityLabel = "";
        public int activityRate;
        public int initialUploadDelay, updateUploadDelay, wifiUploadDelay;

        Account(String user, JSONObject identity) {
            this.user = user;
            this.identity = identity;
        }
    }

    private static JSONObject seed;
    static int nextId;
    static long nextHandle;
    static final Map<String, Account> accounts = new HashMap<>();
    static Account me;

    // The engine that runs now, what it was built with, and what it reports.
    static Object live;
    static Pal pal;
    static boolean synced, monitoring, schedulerStarted, loggedIn;
    static Object motionListener, capabilityListener, connectivityListener, interactivityListener;

    // Listeners the app handed to the engine.
    static final Map<ActivityListener, Integer> activityListeners = new LinkedHashMap<>();
    static final Set<LocationListener> lomaListeners = new LinkedHashSet<>();
    static final Set<TelematicsEventListener> telematicsListeners = new LinkedHashSet<>();
    static final Set<TelematicsAlarmListener> alarmListeners = new LinkedHashSet<>();
    static final Set<EngineEventListener> eventListeners = new LinkedHashSet<>();
    static final Set<LogLstnr> diagListeners = new LinkedHashSet<>();

    // What the platform layer last told the engine.
    public static final Map<String, Object> platform = new java.util.concurrent.ConcurrentHashMap<>();

    // Server-wide data shared by the accounts.
    static final Map<Integer, JSONObject> identities = new LinkedHashMap<>();
    static final Map<Integer, JSONObject> jobs = new LinkedHashMap<>();
    static final List<JSONObject> jobLogs = new ArrayList<>();
    static final List<JSONObject> comments = new ArrayList<>();
    static final Map<String, JSONObject> fences = new LinkedHashMap<>();
    static final Map<String, JSONObject> collections = new LinkedHashMap<>();
    static final List<JSONObject> telematicsEvents = new ArrayList<>();
    public static final List<JSONObject> alerts = new ArrayList<>();
    public static final Map<String, Boolean> tiles = new HashMap<>();
    /** The minimal SDK version the server asks for, when a test publishes one; null keeps the seed's. */
    public static String minimalSdkVersion;
    /** The audio file (url, title) the fleet gives its alarm rules, when a test publishes one. */
    public static JSONObject alarmAudio;

    private EngineStore() {}

    /** Forgets everything the app put, the engine that runs and its listeners. */
    public static synchronized void reset() {
        JSONObject s = seed();
        accounts.clear();
        me = null;
        live = null;
        pal = null;
        synced = monitoring = schedulerStarted = loggedIn = false;
        motionListener = capabilityListener = connectivityListener = interactivityListener = null;
        activityListeners.clear();
        lomaListeners.clear();
        telematicsListeners.clear();
        alarmListeners.clear();
        eventListeners.clear();
        diagListeners.clear();
        platform.clear();
        identities.clear();
        jobs.clear();
        jobLogs.clear();
        comments.clear();
        fences.clear();
        collections.clear();
        telematicsEvents.clear();
        alerts.clear();
        tiles.clear();
        minimalSdkVersion = null;
        alarmAudio = null;
        EngineTrips.forgetListener();
        nextId = s.optInt("firstId", 1000);
        nextHandle = 1;
        JSONArray people = s.optJSONArray("people");
        for (int i = 0; people != null && i < people.length(); i++) {
            JSONObject p = copy(people.optJSONObject(i));
            put(p, "__typename", "IdentityHuman");
            identities.put(p.optInt("id"), p);
        }
        JSONArray events = s.optJSONArray("telematicsEvents");
        for (int i = 0; events != null && i < events.length(); i++) {
            telematicsEvents.add(copy(events.optJSONObject(i)));
        }
    }

    static synchronized JSONObject seed() {
        if (seed == null) {
            try (InputStream in = EngineStore.class.getResourceAsStream("seed.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("host/engine/seed.json is missing or unreadable", e);
            }
            reset();
        }
        return seed;
    }

    static JSONArray seedArray(String key) {
        JSONArray a = seed().optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static List<JSONObject> seedList(String key) {
        JSONArray a = seedArray(key);
        List<JSONObject> ret = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            ret.add(a.optJSONObject(i));
        }
        return ret;
    }

    static int newId() {
        seed();
        return nextId++;
    }

    // ---------------------------------------------------------------- delivery to the callers

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(final CompletionListener l) {
        post(l::OnSuccess);
    }

    static void fail(final CompletionListener l, final int code, final String msg) {
        post(() -> l.OnFail(code, msg));
    }

    static void done(CompletionListener l, String error, int code) {
        if (error == null) {
            ok(l);
        } else {
            fail(l, code, error);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void result(final QueryHandler h, final Object value) {
        post(() -> h.Result(value));
    }

    static void fail(final QueryHandler<?> h, final int code, final String msg) {
        post(() -> h.OnFail(code, msg));
    }

    static void fail(final PaginatedQueryHandler<?> h, final int code, final String msg) {
        post(() -> h.OnFail(code, msg));
    }

    static synchronized <T> void result(QueryHandler<ArrayList<T>> h, Class<T> type, Collection<JSONObject> items) {
        result(h, list(type, items));
    }

    /** Pages are numbered from 1; perPage below 1 gives everything on one page. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static synchronized <T> void page(final PaginatedQueryHandler h, Class<T> type, List<JSONObject> items, int page, int perPage) {
        final int total = items.size();
        int per = perPage < 1 ? Math.max(total, 1) : perPage;
        final int p = Math.max(page, 1);
        final int pages = Math.max(1, (total + per - 1) / per);
        int from = Math.min(total, (p - 1) * per);
        final ArrayList<T> slice = list(type, items.subList(from, Math.min(total, from + per)));
        post(() -> h.Result(p, pages, total, slice));
    }

    // ---------------------------------------------------------------- JSON and CkBase helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return o == null ? new JSONObject() : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    /** Builds an engine type the way the native side does: from its JSON, by its JSONObject or String constructor. */
    static <T> T make(Class<T> type, JSONObject json) {
        try {
            try {
                Constructor<T> c = type.getDeclaredConstructor(JSONObject.class);
                c.setAccessible(true);
                return c.newInstance(copy(json));
            } catch (NoSuchMethodException e) {
                Constructor<T> c = type.getDeclaredConstructor(String.class);
                c.setAccessible(true);
                return c.newInstance(json.toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + type.getSimpleName(), e);
        }
    }

    static <T> ArrayList<T> list(Class<T> type, Collection<JSONObject> items) {
        ArrayList<T> ret = new ArrayList<>();
        for (JSONObject o : items) {
            ret.add(make(type, o));
        }
        return ret;
    }

    static Object call(Object target, String method, Class<?>[] types, Object... args) {
        try {
            Method m = target.getClass().getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method, e);
        }
    }

    // ---------------------------------------------------------------- engine lifecycle

    static synchronized void build(Object engine, Pal p, Data d, int modeOrdinal, final CompletionListener l) {
        seed();
        live = engine;
        pal = p;
        synced = false;
        monitoring = modeOrdinal != Engine.MonitoringMode.UNMONITORED.ordinal();
        String user = d.userId;
        me = accounts.get(user);
        if (me == null) {
            // One identity service behind both servers: a backend account's identity keeps its consumer id.
            host.backend.BackendStandIn.Account a = host.HostStart.backend == null ? null : host.HostStart.backend.account(user);
            int id = a != null ? a.consumerId : newId();
            JSONObject identity = obj("id", id, "__typename", "IdentityHuman", "createdAt", System.currentTimeMillis(),
                    "username", user, "firstName", a != null && a.firstName != null ? a.firstName : "",
                    "lastName", a != null && a.lastName != null ? a.lastName : "", "title", "",
                    "privateKeys", new JSONArray().put(UUID.randomUUID().toString()));
            me = new Account(user, identity);
            JSONArray start = seedArray("accountGroups");
            for (int i = 0; i < start.length(); i++) {
                me.groups.add(start.optInt(i));
            }
            accounts.put(user, me);
            identities.put(id, identity);
        }
        attachPlatform(p);
        post(() -> {
            l.OnSuccess();
            // The first server round trip ends the start; listeners then hear EngineSynchronized (0).
            synchronized (EngineStore.class) {
                synced = live == engine;
            }
            engineEvent(0);
        });
    }

    /** Hands the engine's own listeners to the platform managers, as the native start does. */
    private static void attachPlatform(Pal p) {
        long motion = handle(), capability = handle();
        try {
            motionListener = new com.mivaren.motion.NativeMotionListener(motion);
            call(p.motMgr, "RegisterListener", new Class<?>[]{com.mivaren.motion.NativeMotionListener.class}, motionListener);
            call(p.capMgr, "Register", new Class<?>[]{long.class}, capability);
            capabilityListener = capability;
            connectivityListener = new com.mivaren.connectivity.ConnectivityNativeListener(handle());
            p.connMon.RegisterListener((com.mivaren.connectivity.ConnectivityListener) connectivityListener);
            platform.put("connectivity", p.connMon.QueryInfo());
            interactivityListener = new com.mivaren.interactivity.InteractivityNativeListener(handle());
            p.interactMon.RegisterListener((com.mivaren.interactivity.InteractivityListener) interactivityListener);
        } catch (RuntimeException e) {
            android.util.Log.w("EngineStandIn", "Platform listeners not attached", e);
        }
    }

    static long handle() {
        return nextHandle++;
    }

    static synchronized void destroy(Object engine) {
        if (live != engine) {
            return;
        }
        EngineTrips.stopAll();
        Pal p = pal;
        try {
            if (motionListener != null) {
                call(p.motMgr, "UnregisterListener", new Class<?>[]{com.mivaren.motion.NativeMotionListener.class}, motionListener);
            }
            if (capabilityListener != null) {
                p.capMgr.Unregister((Long) capabilityListener);
            }
            if (connectivityListener != null) {
                p.connMon.UnregisterListener((com.mivaren.connectivity.ConnectivityListener) connectivityListener);
            }
            if (interactivityListener != null) {
                p.interactMon.UnregisterListener((com.mivaren.interactivity.InteractivityListener) interactivityListener);
            }
        } catch (RuntimeException e) {
            android.util.Log.w("EngineStandIn", "Platform listeners not detached", e);
        }
        motionListener = capabilityListener = connectivityListener = interactivityListener = null;
        live = null;
        pal = null;
        synced = false;
        activityListeners.clear();
        lomaListeners.clear();
        telematicsListeners.clear();
        alarmListeners.clear();
        eventListeners.clear();
    }

    static synchronized boolean isLive(Object engine) {
        return engine != null && live == engine && me != null;
    }

    static synchronized void loggedOut(final com.mivaren.context.LogoutListener l) {
        EngineTrips.stopAll();
        loggedIn = false;
        post(l::onLoggedOut);
    }

    static synchronized void engineEvent(final int type) {
        for (final EngineEventListener l : new ArrayList<>(eventListeners)) {
            post(() -> l.OnEvent(type));
        }
    }

    static synchronized void registerEngineEvent(final EngineEventListener l) {
        eventListeners.add(l);
        if (synced) {
            post(() -> l.OnEvent(0));
        }
    }

    static synchronized void activityEvent(int type, JSONObject drive) {
        for (Map.Entry<ActivityListener, Integer> e : activityListeners.entrySet()) {
            if ((e.getValue() & (1 << com.mivaren.context.Activity.TRANSPORTATION)) != 0) {
                final ActivityListener l = e.getKey();
                final ActivityEvent ev = new ActivityEvent(type, make(Drive.class, drive));
                post(() -> l.OnEvent(ev));
            }
        }
    }

    /** A log line: to the listeners, and into the diagnostics file under the path the platform layer gave. */
    static void log(char level, String area, String message) {
        Pal p = pal;
        if (p != null && p.resPath != null) {
            synchronized (diagListeners) {
                File dir = new File(p.resPath, "diag");
                dir.mkdirs();
                try (java.io.Writer w = new java.io.FileWriter(new File(dir, "engine.log"), true)) {
                    w.write(String.format(java.util.Locale.US, "%tF %<tT.%<tL %c %s: %s%n", System.currentTimeMillis(), level, area, message));
                } catch (java.io.IOException | RuntimeException e) {
                    android.util.Log.w("EngineStandIn", "Diagnostics not kept", e);
                }
            }
        }
        List<LogLstnr> ls;
        synchronized (EngineStore.class) {
            ls = new ArrayList<>(diagListeners);
        }
        for (LogLstnr l : ls) {
            l.OnLog(level, area, message);
        }
    }

    // ---------------------------------------------------------------- organizations and groups

    static JSONObject org(int id) {
        for (JSONObject o : seedList("organizations")) {
            if (o.optInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    static JSONObject group(int id) {
        for (JSONObject g : seedList("groups")) {
            if (g.optInt("id") == id) {
                return g;
            }
        }
        return null;
    }

    /** The organizations the current user belongs to through a group, in seed order. */
    static synchronized List<Integer> myOrgs() {
        List<Integer> ret = new ArrayList<>();
        for (JSONObject o : seedList("organizations")) {
            for (int g : me.groups) {
                JSONObject group = group(g);
                if (group != null && group.optInt("orgId") == o.optInt("id") && !ret.contains(o.optInt("id"))) {
                    ret.add(o.optInt("id"));
                }
            }
        }
        return ret;
    }

    static JSONObject orgRef(int id) {
        JSONObject o = org(id);
        return obj("id", id, "name", o == null ? "" : o.optString("name"));
    }

    static synchronized List<JSONObject> organizations() {
        List<JSONObject> ret = new ArrayList<>();
        for (int id : myOrgs()) {
            JSONObject o = org(id);
            ret.add(obj("id", id, "name", o.optString("name"), "contactName", o.optString("contactName"),
                    "contactPhone", o.optString("contactPhone"), "contactEmail", o.optString("contactEmail")));
        }
        return ret;
    }

    static synchronized List<JSONObject> groups() {
        List<JSONObject> ret = new ArrayList<>();
        for (int id : me.groups) {
            JSONObject g = group(id);
            JSONObject o = org(g.optInt("orgId"));
            ret.add(obj("id", id, "orgId", g.optInt("orgId"), "name", g.optString("name"),
                    "organization", o == null ? "" : o.optString("name"), "contactName", g.optString("contactName"),
                    "contactPhone", g.optString("contactPhone"), "contactEmail", g.optString("contactEmail")));
        }
        return ret;
    }

    static synchronized String joinGroup(String key) {
        for (JSONObject g : seedList("groups")) {
            if (g.optString("key").equalsIgnoreCase(key == null ? "" : key.trim())) {
                me.groups.add(g.optInt("id"));
                return null;
            }
        }
        return "No group has the key " + key;
    }

    static synchronized String leaveGroup(int id) {
        return me.groups.remove(id) ? null : "Not a member of group " + id;
    }

    static synchronized String leaveOrg(int orgId) {
        boolean left = false;
        for (Iterator<Integer> it = me.groups.iterator(); it.hasNext(); ) {
            JSONObject g = group(it.next());
            if (g != null && g.optInt("orgId") == orgId) {
                it.remove();
                left = true;
            }
        }
        if (left) {
            me.schedules.remove(orgId);
            me.overrides.remove(orgId);
        }
        return left ? null : "Not a member of organization " + orgId;
    }

    static synchronized JSONObject clientConfig() {
        JSONArray app = new JSONArray();
        JSONArray appIds = seed().optJSONObject("clientConfig") == null ? new JSONArray()
                : seed().optJSONObject("clientConfig").optJSONArray("clientConfigs");
        for (int i = 0; appIds != null && i < appIds.length(); i++) {
            app.put(obj("id", appIds.optString(i)));
        }
        JSONArray orgs = new JSONArray();
        for (int id : myOrgs()) {
            JSONArray entries = new JSONArray();
            JSONArray ids = org(id).optJSONArray("clientConfigs");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                entries.put(obj("id", ids.optString(i)));
            }
            orgs.put(obj("orgId", id, "clientConfigs", entries));
        }
        return obj("clientConfigs", app, "orgs", orgs);
    }

    // ---------------------------------------------------------------- my identity

    static synchronized JSONObject myIdentity(List<Integer> orgIds) {
        JSONObject id = copy(me.identity);
        List<Integer> orgs = new ArrayList<>(myOrgs());
        if (orgIds != null && !orgIds.isEmpty()) {
            orgs.retainAll(orgIds);
        }
        JSONArray profiles = new JSONArray();
        JSONArray fields = new JSONArray();
        for (int orgId : orgs) {
            String title = me.jobTitles.get(orgId);
            profiles.put(obj("org", orgRef(orgId), "jobTitle", title == null ? "" : title,
                    "externalId", me.user));
            for (JSONObject f : seedList("orgFields")) {
                if (f.optInt("orgId") == orgId) {
                    JSONObject field = copy(f);
                    Object v = me.orgFieldValues.get(f.optInt("id"));
                    put(field, "currentValue", v != null ? v : f.opt("defaultValue"));
                    fields.put(field);
                }
            }
        }
        put(id, "orgProfiles", profiles);
        put(id, "orgFields", fields);
        return id;
    }

    static synchronized String setOrgField(int configId, Object value) {
        for (JSONObject f : seedList("orgFields")) {
            if (f.optInt("id") == configId && myOrgs().contains(f.optInt("orgId"))) {
                me.orgFieldValues.put(configId, value);
                return null;
            }
        }
        return "No org field " + configId;
    }

    static synchronized String putJobTitle(int orgId, String title) {
        if (!myOrgs().contains(orgId)) {
            return "Not a member of organization " + orgId;
        }
        me.jobTitles.put(orgId, title);
        return null;
    }

    static synchronized void updateMe(String firstName, String lastName, String language, String title, String username) {
        // The Java face sends "" for every field left out.
        String[][] fields = {{"firstName", firstName}, {"lastName", lastName}, {"languageId", language},
                {"title", title}, {"username", username}};
        for (String[] f : fields) {
            if (f[1] != null && !f[1].isEmpty()) {
                put(me.identity, f[0], f[1]);
            }
        }
    }

    static synchronized void setPhone(String phone, String type, String label, boolean primary) {
        JSONArray phones = arr(me.identity, "phones");
        for (int i = phones.length() - 1; i >= 0; i--) {
            JSONObject p = phones.optJSONObject(i);
            if (p.optString("phone").equals(phone)) {
                phones.remove(i);
            } else if (primary) {
                put(p, "isPrimary", false);
            }
        }
        phones.put(obj("phone", phone, "phoneType", type, "label", label, "isPrimary", primary));
    }

    static synchronized String deletePhone(String phone) {
        JSONArray phones = arr(me.identity, "phones");
        for (int i = 0; i < phones.length(); i++) {
            if (phones.optJSONObject(i).optString("phone").equals(phone)) {
                phones.remove(i);
                return null;
            }
        }
        return "No phone " + phone;
    }

    static synchronized int saveAddress(int id, int orgId, String type, String country, String state, String city,
                                        String line1, String line2, String postalCode, String label) {
        JSONArray addresses = arr(me.identity, "addresses");
        JSONObject address = null;
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.optJSONObject(i).optJSONObject("address");
            if (id != 0 && a.optInt("id") == id) {
                address = a;
            }
        }
        if (address == null) {
            if (id != 0) {
                return 0;
            }
            address = obj("id", newId(), "org", orgRef(orgId));
            addresses.put(obj("address", address));
        }
        Object[] kv = {"addressType", type, "countryId", country, "state", state, "city", city, "line1", line1,
                "line2", line2, "postalCode", postalCode, "label", label};
        for (int i = 0; i < kv.length; i += 2) {
            put(address, (String) kv[i], kv[i + 1]);
        }
        return address.optInt("id");
    }

    static synchronized String deleteAddress(int id) {
        JSONArray addresses = arr(me.identity, "addresses");
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.optJSONObject(i).optJSONObject("address").optInt("id") == id) {
                addresses.remove(i);
                return null;
            }
        }
        return "No address " + id;
    }

    /** The names of the identities whose private keys the caller holds. */
    static synchronized List<JSONObject> personalInfo(Map<Long, List<String>> request) {
        List<JSONObject> ret = new ArrayList<>();
        for (Map.Entry<Long, List<String>> e : request.entrySet()) {
            JSONObject identity = identities.get(e.getKey().intValue());
            if (identity == null || !"IdentityHuman".equals(identity.optString("__typename"))) {
                continue;
            }
            JSONArray keys = identity.optJSONArray("privateKeys");
            boolean allowed = keys == null || keys.length() == 0;
            for (int i = 0; keys != null && i < keys.length() && !allowed; i++) {
                allowed = e.getValue() != null && e.getValue().contains(keys.optString(i));
            }
            if (allowed) {
                ret.add(obj("id", identity.optInt("id"), "firstName", identity.optString("firstName"),
                        "lastName", identity.optString("lastName"), "title", identity.optString("title"),
                        "username", identity.optString("username")));
            }
        }
        return ret;
    }

    /** What other records carry of an identity: its id, type and the keys that open its names. */
    static synchronized JSONObject identityRef(int id) {
        JSONObject identity = identities.get(id);
        if (identity == null) {
            return obj("id", id, "__typename", "IdentityHuman");
        }
        if ("IdentityVehicle".equals(identity.optString("__typename"))) {
            return copy(identity);
        }
        return obj("id", id, "__typename", identity.optString("__typename"), "privateKeys",
                identity.optJSONArray("privateKeys") == null ? new JSONArray() : identity.optJSONArray("privateKeys"));
    }

    // ---------------------------------------------------------------- vehicles

    static synchronized String putVehicle(String json, boolean current) {
        JSONObject v = parse(json);
        if (v == null || v.optString("id").isEmpty()) {
            return "Not a vehicle: " + json;
        }
        me.vehicles.put(v.optString("id"), v);
        if (current) {
            me.currentVehicle = v.optString("id");
        }
        return null;
    }

    static synchronized String deleteVehicle(String id) {
        JSONObject v = parse(id);
        String key = v != null ? v.optString("id") : id;
        if (me.vehicles.remove(key) == null) {
            return "No vehicle " + key;
        }
        if (key.equals(me.currentVehicle)) {
            me.currentVehicle = null;
        }
        return null;
    }

    static synchronized List<JSONObject> vehicleMakes(String language) {
        List<JSONObject> ret = new ArrayList<>();
        JSONArray makes = seedArray("vehicleMakes");
        for (int i = 0; i < makes.length(); i++) {
            ret.add(obj("make", makes.optString(i), "language", language));
        }
        return ret;
    }

    static synchronized JSONObject sdkStatus() {
        JSONObject sdk = seed().optJSONObject("sdk");
        String current = Engine.SdkVersion();
        String minimal = minimalSdkVersion != null ? minimalSdkVersion : sdk.optString("minimalSdkVersion", current);
        String latest = sdk.optString("latestSdkVersion", current);
        return obj("currentSdkVersion", current, "minimalSdkVersion", minimal,
                "updateAvailable", latest.compareTo(current) > 0, "updateMandatory", minimal.compareTo(current) > 0,
                "updateMandatoryTimeStamp", minimal.compareTo(current) > 0 ? System.currentTimeMillis() : 0);
    }

    // ---------------------------------------------------------------- schedules

    static synchronized String putSchedule(String json) {
        JSONObject s = parse(json);
        if (s == null) {
            return "Not a schedule: " + json;
        }
        if (!myOrgs().contains(s.optInt("orgId"))) {
            return "Not a member of organization " + s.optInt("orgId");
        }
        me.schedules.put(s.optInt("orgId"), s);
        return null;
    }

    static synchronized String deleteSchedule(String id) {
        for (Iterator<JSONObject> it = me.schedules.values().iterator(); it.hasNext(); ) {
            if (it.next().optString("id").equals(id)) {
                it.remove();
                return null;
            }
        }
        return "No schedule " + id;
    }

    static synchronized String override(int orgId, String state) {
        if (!myOrgs().contains(orgId)) {
            return "Not a member of organization " + orgId;
        }
        if (state == null || state.isEmpty()) {
            return "No override state";
        }
        me.overrides.put(orgId, obj("id", UUID.randomUUID().toString(), "eventTypeId", state,
                "time", System.currentTimeMillis(), "orgs", new JSONArray().put(obj("orgId", orgId))));
        return null;
    }

    static synchronized List<JSONObject> expectedSchedules() {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject s : seedList("expectedSchedules")) {
            if (myOrgs().contains(s.optInt("orgId"))) {
                JSONObject c = copy(s);
                if (!c.has("id")) {
                    put(c, "id", "expected-" + s.optInt("orgId"));
                }
                ret.add(c);
            }
        }
        return ret;
    }

    /** Duty per organization: the override when there is one, else the schedule at this moment. */
    static synchronized void scheduleStates(Map<Integer, String> out) {
        Map<Integer, JSONObject> byOrg = new LinkedHashMap<>();
        for (JSONObject s : expectedSchedules()) {
            byOrg.put(s.optInt("orgId"), s);
        }
        byOrg.putAll(me.schedules);
        for (int orgId : myOrgs()) {
            JSONObject o = me.overrides.get(orgId);
            if (o != null) {
                out.put(orgId, o.optString("eventTypeId"));
            } else if (byOrg.containsKey(orgId)) {
                out.put(orgId, onDuty(make(Schedule.class, byOrg.get(orgId))) ? "ONDUTY" : "OFFDUTY");
            }
        }
    }

    static boolean onDuty(Schedule schedule) {
        if (!schedule.Active()) {
            return false;
        }
        Calendar now = Calendar.getInstance(schedule.TimeZone());
        ScheduleEntry.DayOfWeek day = ScheduleEntry.DayOfWeek.values()[now.get(Calendar.DAY_OF_WEEK) - 1];
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (ScheduleEntry e : schedule.Entries()) {
            int start = e.Start().Hour() * 60 + e.Start().Minute();
            int end = e.End().Hour() * 60 + e.End().Minute();
            if (e.Active() && e.DayOfWeekId() == day && minute >= start && minute < end) {
                return true;
            }
        }
        return false;
    }

    static synchronized void overrides(Map<Integer, String> out) {
        for (Map.Entry<Integer, JSONObject> e : me.overrides.entrySet()) {
            out.put(e.getKey(), e.getValue().optString("eventTypeId"));
        }
    }

    // ---------------------------------------------------------------- scores

    /** The server's score reports, narrowed to the groups the user is in. */
    static synchronized List<JSONObject> scoreReports() {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject r : seedList("scoreReports")) {
            JSONObject c = copy(r);
            for (String key : new String[]{"groups", "ranks", "stats"}) {
                JSONArray kept = new JSONArray();
                JSONArray a = r.optJSONArray(key);
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (me.groups.contains(key.equals("groups") ? o.optInt("id") : o.optInt("groupId"))) {
                        kept.put(o);
                    }
                }
                put(c, key, kept);
            }
            ret.add(c);
        }
        return ret;
    }

    // ---------------------------------------------------------------- geofences

    static synchronized List<JSONObject> setFences(List<? extends com.mivaren.context.GeoFence> in) {
        List<JSONObject> ret = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (com.mivaren.context.GeoFence f : in) {
            JSONObject o = copy(f.ToJson());
            if (o.optString("id").isEmpty()) {
                put(o, "id", UUID.randomUUID().toString());
            }
            JSONObject old = fences.get(o.optString("id"));
            put(o, "createdAt", old != null ? old.optLong("createdAt") : now);
            put(o, "updatedAt", now);
            put(o, "ownerIdentityId", me.identity.optInt("id"));
            fences.put(o.optString("id"), o);
            ret.add(o);
        }
        // answered once the whole batch is kept, so a parent lists the children sent with it
        for (int i = 0; i < ret.size(); i++) {
            ret.set(i, withChildren(ret.get(i)));
        }
        return ret;
    }

    static JSONObject withChildren(JSONObject fence) {
        JSONObject c = copy(fence);
        JSONArray children = new JSONArray();
        for (JSONObject f : fences.values()) {
            JSONObject parent = f.optJSONObject("nestedIn");
            if (parent != null && parent.optString("id").equals(fence.optString("id"))) {
                children.put(copy(f));
            }
        }
        put(c, "children", children);
        return c;
    }

    static synchronized List<JSONObject> fences(List<String> collectionIds, List<String> types, List<String> nestedIn) {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject f : fences.values()) {
            JSONObject coll = f.optJSONObject("collection");
            JSONObject parent = f.optJSONObject("nestedIn");
            if (f.optInt("ownerIdentityId") == me.identity.optInt("id")
                    && matches(collectionIds, coll == null ? "" : coll.optString("id"))
                    && matches(types, f.optString("geoFenceType"))
                    && matches(nestedIn, parent == null ? "" : parent.optString("id"))) {
                ret.add(withChildren(f));
            }
        }
        return ret;
    }

    static boolean matches(List<String> filter, String value) {
        return filter == null || filter.isEmpty() || filter.contains(value);
    }

    static synchronized JSONObject setCollection(String id, String name) {
        JSONObject c = collections.get(id);
        long now = System.currentTimeMillis();
        if (c == null) {
            c = obj("id", id, "createdAt", now, "isHidden", false, "isShared", false,
                    "owner", obj("id", me.identity.optInt("id"), "__typename", "IdentityHuman"));
            collections.put(id, c);
        }
        put(c, "name", name);
        put(c, "updatedAt", now);
        return c;
    }

    static synchronized List<JSONObject> collections() {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject c : collections.values()) {
            if (c.optJSONObject("owner").optInt("id") == me.identity.optInt("id")) {
                ret.add(c);
            }
        }
        return ret;
    }
}
