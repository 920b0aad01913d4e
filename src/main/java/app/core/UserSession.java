/*
 * Holds the signed-in user's names, credentials, token, language, flags, consumer id and
 * remembered account names as a process-wide singleton backed by the shared EncryptedPrefs store.
 * getInstance builds it once, copies any values from the legacy MivarenPrefs keys into the store,
 * then loads every field back from the store. Each setter writes the store first and then the
 * field, under the instance monitor, so the synchronized getters return what was persisted. When
 * the store reports encryption, the account set and the consumer id bypass its typed helpers and
 * are encrypted or decrypted here through SecurityHelper.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.EncryptedPrefs;
import app.prefs.MivarenPrefs;
import app.security.SecurityHelper;
import app.util.AppUtils;

/**
 * Authentication data for a user session
 */
public class UserSession {
    /**
     * Class-level monitor for creating instance; instance methods synchronize on the object itself
     * instead.
     */
    public static final Object lock = new Object();
    public static UserSession instance;

    public String firstName;
    public String lastName;
    public String username;
    public String token;
    public String password;
    public String language;

    public boolean isDeviceLoggingEnabled;
    public boolean isDriveReportEnabled;

    public EncryptedPrefs store;
    public boolean isCustomer;
    public boolean monitorDrive;
    /**
     * Sorted after load, but addCachedAccount appends, so later additions are not kept in order.
     */
    public ArrayList<String> cachedAccounts;
    public long consumerId;

    public UserSession(Context context) {
        EncryptedPrefs prefs;
        // Creates the shared EncryptedPrefs on the private "tl_sc" preferences if it does not
        // exist yet, so every UserSession uses the same store.
        synchronized (EncryptedPrefs.lock) {
            if (EncryptedPrefs.instance == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("tl_sc", Context.MODE_PRIVATE);
                EncryptedPrefs.instance = new EncryptedPrefs(sharedPreferences);
            }
            prefs = EncryptedPrefs.instance;
        }
        store = prefs;
    }

    /**
     * Not synchronized itself; getInstance calls it under the class lock before the instance is
     * returned.
     */
    public void load() {
        // public
        isCustomer = store.getBoolean("a_cdb", false);
        isDriveReportEnabled = store.getBoolean("a_cdr", false);
        // monitorDrive defaults to true when the key is absent.
        monitorDrive = store.getBoolean("a_mno", true);
        isDeviceLoggingEnabled = store.getBoolean("a_dll", false);
        Set<String> accounts = new HashSet<>();
        // Encrypted store: each stored entry is decrypted on its own, and any entry that fails to
        // decrypt (null) is dropped rather than failing the whole set.
        if (store.encrypted) {
            Set<String> stored = store.prefs.getStringSet("a_abd", null);
            if (stored != null) {
                HashSet<String> decoded = new HashSet<>();
                accounts = decoded;
                for (String s : stored) {
                    String value = SecurityHelper.decryptBase64ToString(s);
                    if (value != null) {
                        decoded.add(value);
                    }
                }
            }
        } else {
            // Plain store: the set is read as is, falling back to the empty set.
            accounts = store.prefs.getStringSet("a_abd", accounts);
        }
        // Copied into a list and sorted so the accounts come out in alphabetical order.
        cachedAccounts = new ArrayList<>(accounts);
        Collections.sort(cachedAccounts);

        // sensitive
        firstName = store.getString("a_fio", null);
        lastName = store.getString("a_lvp", null);
        username = store.getString("a_uuu", null);
        password = store.getString("a_pwf", null);
        token = store.getString("a_tul", null);
        long id = 0L;
        // The encrypted form holds the id's two's-complement bytes in Base64; for example, 300 is
        // stored as bytes 0x01 0x2C and read back as 300. A missing or undecryptable value leaves
        // the id at 0.
        if (store.encrypted) {
            String string = store.prefs.getString("a_ijt", null);
            if (string != null) {
                byte[] bytes = SecurityHelper.decryptBase64ToBytes(string);
                if (bytes != null) {
                    id = new BigInteger(bytes).longValue();
                }
            }
        } else {
            id = store.prefs.getLong("a_ijt", 0L);
        }
        consumerId = id;
        language = store.getString("a_lmm", null);
    }

    public static UserSession getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new UserSession(context);
                // Migration must come before load: it writes into the store, and load then reads
                // every field from that store.
                instance.migrateLegacyPrefs(context);
                instance.load();
            }
            return instance;
        }
    }

    synchronized public List<String> getCachedAccounts() {
        // Returns a copy so callers can iterate without holding the lock or changing the cache.
        return new ArrayList<>(cachedAccounts);
    }

    public void migrateLegacyPrefs(Context context) {
        // A value of 1 in a_vze marks the migration as done, so this method does nothing on later
        // runs.
        int version = store.getInt("a_vze", 0);
        if (version == 1) {
            return;
        }

        // Each non-empty legacy value is copied through its setter, so it lands in both the store
        // and the field; empty or missing values are left untouched.
        MivarenPrefs legacy = (MivarenPrefs) MivarenPrefs.getInstance(context);
        String s = legacy.prefs.getString("keyFirstName", null);
        if (!AppUtils.isNullOrEmpty(s)) {
            setFirstName(s);
        }

        s = legacy.prefs.getString("keyLastName", null);
        if (!AppUtils.isNullOrEmpty(s)) {
            setLastName(s);
        }

        s = legacy.prefs.getString("keyUsername", null);
        if (!AppUtils.isNullOrEmpty(s)) {
            setUsername(s);
        }

        s = legacy.prefs.getString("keyPassword", null);
        if (!AppUtils.isNullOrEmpty(s)) {
            setPassword(s);
        }

        s = legacy.prefs.getString("keyTTAccessToken", null);
        if (!AppUtils.isNullOrEmpty(s)) {
            setToken(s);
        }

        s = legacy.prefs.getString("keyLanguage", null);
        if (!AppUtils.isNullOrEmpty(s)) {
            setLanguage(s);
        }

        // The legacy id is an int, and 0 means absent, so 0 is not copied.
        int consumerId = legacy.prefs.getInt("keyConsumerID", 0);
        if (consumerId != 0) {
            setConsumerId(consumerId);
        }

        // Unlike the strings, both flags are always written, using the legacy defaults of false
        // and true when the keys are absent.
        boolean flag = legacy.prefs.getBoolean("keyIsCustomer", false);
        synchronized (this) {
            store.putBoolean("a_cdb", flag);
            this.isCustomer = flag;
        }

        flag = legacy.prefs.getBoolean("keyMonitorDrive", true);
        synchronized (this) {
            store.putBoolean("a_mno", flag);
            this.monitorDrive = flag;
        }

        // Accounts come as a JSON list; each one is re-added through addCachedAccount, so empty,
        // duplicate and anonymous names are filtered out.
        List<String> list = AppUtils.fromJson2(legacy.prefs.getString("keyCachedAccounts", null), List.class);
        if (list != null) {
            cachedAccounts = new ArrayList<>();
            for (Object account : list) {
                addCachedAccount((String)account);
            }
        }
        legacy.prefs.edit().remove("keyFirstName").apply();
        legacy.prefs.edit().remove("keyLastName").apply();
        legacy.prefs.edit().remove("keyUsername").apply();
        legacy.prefs.edit().remove("keyPassword").apply();
        legacy.prefs.edit().remove("keyTTAccessToken").apply();
        legacy.prefs.edit().remove("keyLanguage").apply();
        legacy.prefs.edit().remove("keyConsumerID").apply();
        legacy.prefs.edit().remove("keyIsCustomer").apply();
        legacy.prefs.edit().remove("keyMonitorDrive").apply();
        legacy.prefs.edit().remove("keyCachedAccounts").apply();
        // Written last, after every copy and removal, so the migration is marked complete only
        // once it has finished.
        store.putInt("a_vze", 1);
    }

    synchronized public boolean addCachedAccount(String username) {
        // Accepts only a non-empty name that is not already cached and not anonymous; on success
        // the whole list is persisted as a set.
        boolean result = !AppUtils.isNullOrEmpty(username) &&
                         !cachedAccounts.contains(username) &&
                         !isAnonymousAccount(username);
        if (result) {
            cachedAccounts.add(username);
            store.putStringSet("a_abd", new HashSet<>(cachedAccounts));
        }
        return result;
    }

    /**
     * Persists only when the name was present, so removing an unknown name writes nothing.
     */
    synchronized public boolean removeCachedAccount(String username) {
        boolean result = cachedAccounts.remove(username);
        if (result) {
            store.putStringSet("a_abd", new HashSet<>(cachedAccounts));
        }
        return result;
    }

    synchronized public boolean isCustomer() {
        return isCustomer;
    }

    public static boolean isAnonymousAccount(String username) {
        boolean result;
        if (AppUtils.isNullOrEmpty(username)) {
            result = false;
        } else {
            result = username.startsWith("anonymous+") &&
                     username.endsWith("@anon.example");
        }
        return result;
    }

    synchronized public boolean isDriveMonitoringEnabled() {
        // Customers never get drive monitoring, whatever monitorDrive holds.
        return !isCustomer && monitorDrive;
    }

    synchronized public void setFirstName(String firstName) {
        store.putString("a_fio", firstName);
        this.firstName = firstName;
    }

    synchronized public void setLastName(String lastName) {
        store.putString("a_lvp", lastName);
        this.lastName = lastName;
    }

    synchronized public String getUsername() {
        return username;
    }

    synchronized public void setUsername(String username) {
        store.putString("a_uuu", username);
        this.username = username;
    }

    synchronized public void setToken(String token) {
        store.putString("a_tul", token);
        this.token = token;
    }

    synchronized public void clearToken() {
        // Removes the key from the underlying prefs rather than storing null.
        store.prefs.edit().remove("a_tul").apply();
        this.token = null;
    }

    synchronized public String getPassword() {
        return password;
    }

    synchronized public void setPassword(String password) {
        store.putString("a_pwf", password);
        this.password = password;
    }

    synchronized public void clearPassword() {
        store.prefs.edit().remove("a_pwf").apply();
        this.password = null;
    }

    synchronized public long getConsumerId() {
        return consumerId;
    }

    synchronized public void setConsumerId(long consumerId) {
        EncryptedPrefs store = this.store;
        // The encoded value is the Base64 of the id's BigInteger bytes; the encrypted store keeps
        // that string, while the plain store keeps the raw long.
        String encoded = SecurityHelper.encryptBytesToBase64(BigInteger.valueOf(consumerId).toByteArray());
        if (store.encrypted) {
            store.prefs.edit().putString("a_ijt", encoded).apply();
        } else {
            store.prefs.edit().putLong("a_ijt", consumerId).apply();
        }
        this.consumerId = consumerId;
    }

    synchronized public void setLanguage(String language) {
        store.putString("a_lmm", language);
        this.language = language;
    }

    synchronized public boolean hasCredentials() {
        // Needs username, password and token all non-null and non-empty.
        return !AppUtils.isNullOrEmpty(username) && !AppUtils.isNullOrEmpty(password) && !AppUtils.isNullOrEmpty(token);
    }

    public static boolean isValidUsername(String value) {
        boolean result;
        if (value != null) {
            int length = value.length();
            // The length bounds are inclusive: 3 and 350 pass, 2 and 351 fail; null is invalid.
            result = length >= 3 && length <= 350;

        } else {
            result = false;
        }
        return result;
    }

    public static boolean isValidEmail(String candidate) {
        if (candidate == null) {
            return false;
        } else {
            // Matches the whole string against Android's built-in email pattern.
            return Patterns.EMAIL_ADDRESS.matcher(candidate).matches();
        }
    }

    public static boolean isValidPassword(String value) {
        return AppUtils.hasMinLength(value, 6);
    }
}
