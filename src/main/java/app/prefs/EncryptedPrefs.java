package app.prefs;

import android.content.SharedPreferences;

import app.security.SecurityHelper;

import app.util.AppUtils;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * wrapper for shared preferences that encrypts values.
 * NOTE: keys are not encrypted
 */
public class EncryptedPrefs {
    public static EncryptedPrefs instance;
    public static final Object lock = new Object();

    public SharedPreferences prefs;
    public boolean encrypted;


    /**
     * The mode is chosen once and saved under "ec", so values keep being read in the format they
     * were written.
     */
    public EncryptedPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        boolean encrypt = true;
        if (prefs.contains("ec")) {
            encrypt = prefs.getBoolean("ec", false);
        }
        else {
            // On first use, encryption is on unless AppUtils.isNullOrEmpty returns true for an encryption of this
            // class's name.
            String enc = SecurityHelper.encryptStringToBase64(EncryptedPrefs.class.getName());
            encrypt = !AppUtils.isNullOrEmpty(enc);
            prefs.edit().putBoolean("ec", encrypt).apply();
        }
        encrypted = encrypt;
    }

    /**
     * value retrieval for Boolean
     * @param def  The default value to return if this preference does not exist
     */
    public boolean getBoolean(String key, boolean def) {
        // Encrypted booleans are stored as signed ints: positive means true, negative means false,
        // and zero or missing gives def.
        if (encrypted) {
            int val = getInt(key, 0);
            if (val > 0) {
                return true;
            }
            else if (val < 0) {
                return false;
            }
            return def;
        }
        return prefs.getBoolean(key, def);
    }


    /**
     * retrieve value for integer
     * @param def The default value to return if this preference does not exist
     */
    public int getInt(String key, int def) {
        if (encrypted) {
            String val = prefs.getString(key, null);
            if (val == null) {
                return def;
            }
            // A value that cannot be decrypted falls back to def.
            byte[] bytes = SecurityHelper.decryptBase64ToBytes(val);
            if (bytes == null) {
                return def;
            }
            // Bytes are read as two's complement, e.g. {0x01, 0x2C} gives 300. intValue keeps only
            // the low 32 bits.
            BigInteger big = new BigInteger(bytes);
            return big.intValue();
        }
        return prefs.getInt(key, def);
    }


    /**
     * retrieve value for String; returns null if the preference does not exist,
     * the default value is not used
     */
    public String getString(String key, String def) {
        // def is ignored in both modes; a missing key gives null.
        if (encrypted) {
            String val = prefs.getString(key, null);
            if (val == null) {
                // nope we didn't find this one
                return null;
            }
            String decrypted = SecurityHelper.decryptBase64ToString(val);
            return decrypted;
        }
        return prefs.getString(key, null); // default ignored
    }


    /**
     * write value for boolean
     */
    public void putBoolean(String key, boolean val) {
        if (encrypted) {
            // random number stored as int
            Random rand = new Random();
            // num lies in 1..1000 and its sign carries the value, so the plaintext differs between
            // writes of the same boolean.
            int num = rand.nextInt(1000) + 1;
            putInt(key, (val) ? num : -num);
        }
        else {
            prefs.edit().putBoolean(key, val).apply();
        }
    }


    /**
     * write value for integer
     */
    public void putInt(String key, int val) {
        BigInteger big = BigInteger.valueOf(val);
        // The ciphertext is computed in both modes but stored only when encrypted.
        String encrypted = SecurityHelper.encryptBytesToBase64(big.toByteArray());
        if (this.encrypted) {
            prefs.edit().putString(key, encrypted).apply();
        }
        else {
            prefs.edit().putInt(key, val).apply();
        }
    }


    /**
     * write value for String
     */
    public void putString(String key, String val) {
        String encrypted = SecurityHelper.encryptStringToBase64(val);
        if (this.encrypted) {
            prefs.edit().putString(key, encrypted).apply();
        }
        else {
            prefs.edit().putString(key, val).apply();
        }
    }


    /**
     * write value for String Set
     */
    public void putStringSet(String key, Set<String> val) {
        // Each item is encrypted on its own; the key stays plain.
        if (encrypted) {
            HashSet<String> setval = new HashSet<>();
            for (String item : val) {
                String enc = SecurityHelper.encryptStringToBase64(item);
                setval.add(enc);
            }
            prefs.edit().putStringSet(key, setval).apply();
        }
        else {
            prefs.edit().putStringSet(key, val).apply();
        }
    }
}
