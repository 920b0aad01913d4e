/*
 * Provides process-wide Tink AEAD encryption for strings and byte arrays, exchanged as Base64
 * text. initKeystore must run first, because it builds the shared cipher and the byte array passed
 * as associated data, and both sit in static fields that the four encrypt and decrypt methods
 * read. Each of those methods catches GeneralSecurityException and NullPointerException, logs
 * through Diag and returns null, so calling them before a successful initKeystore gives null
 * instead of a crash.
 */
package app.security;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AeadKeyTemplates;

import com.mivaren.context.Diag;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SecurityHelper {
    /**
     * The first initKeystore call sets this to true before any setup runs, so a failed setup is
     * not retried and later calls find it already set.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Stays null until initKeystore succeeds; until then the encrypt and decrypt methods hit a
     * caught NullPointerException and return null.
     */
    public static com.google.crypto.tink.Aead cipher;
    /**
     * Passed as Tink associated data on every encrypt and decrypt, so ciphertext only decrypts
     * with the same bytes.
     */
    public static byte[] key;

    /**
     * Decrypts a base64 encoded ciphertext into a UTF-8 string.
     *
     * @param encrypted base64 encoded ciphertext
     * @return null on failure
     */
    public static String decryptBase64ToString(String encrypted) {
        String result;

        try {
            byte[] e_bytes = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] dec_bytes = cipher.decrypt(e_bytes, key);
            result = new String(dec_bytes, StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | NullPointerException ex) {
            Diag.d("Security", "decrypt error: " + ex.toString());
            result = null;
        }

        return result;
    }

    /**
     * Encrypts a string and returns the ciphertext base64 encoded.
     *
     * @param plaintext string to encrypt
     * @return null on failure
     */
    public static String encryptStringToBase64(String plaintext) {
        String result;

        try {
            byte[] bytes = plaintext.getBytes(StandardCharsets.UTF_8);
            byte[] e_bytes = cipher.encrypt(bytes, key);
            result = Base64.encodeToString(e_bytes, Base64.DEFAULT);
        }
        catch (GeneralSecurityException | NullPointerException ex) {
            Diag.d("Security", "encrypt error: " + ex.toString());
            result = null;
        }

        return result;
    }

    /**
     * Decrypts a base64 encoded ciphertext into bytes.
     *
     * @param encrypted base64 encoded ciphertext
     * @return null on failure
     */
    public static byte[] decryptBase64ToBytes(String encrypted) {
        byte[] result;

        try {
            byte[] e_bytes = Base64.decode(encrypted, Base64.DEFAULT);
            result = cipher.decrypt(e_bytes, key);

            // Sends a null result into the same catch, so callers get a single null-on-failure
            // path.
            if (result == null) {
                throw new NullPointerException();
            }
        }
        catch (GeneralSecurityException | NullPointerException ex) {
            Diag.d("Security", "decrypt error: " + ex.toString());
            result = null;
        }

        return result;
    }

    /**
     * Encrypts bytes and returns the ciphertext base64 encoded.
     *
     * @param plaintext array of bytes that contains the plaintext
     * @return null on failure
     */
    public static String encryptBytesToBase64(byte[] plaintext) {
        String result;

        try {
            byte[] e_bytes = cipher.encrypt(plaintext, key);
            result = Base64.encodeToString(e_bytes, Base64.DEFAULT);
        }
        catch (GeneralSecurityException | NullPointerException ex) {
            Diag.d("Security", "encrypt error: " + ex.toString());
            result = null;
        }

        return result;
    }

    /**
     * The actual initialisation is done only once, at the first attempt. Subsequent calls simply do nothing.
     */
    public static void initKeystore(Context context, String userSecret) {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }

        try {
            AeadConfig.register();
            com.google.crypto.tink.integration.android.AndroidKeysetManager.Builder aeadBuilder = new com.google.crypto.tink.integration.android.AndroidKeysetManager.Builder();
            // The keyset is kept in shared preferences under the name tl_set in the file
            // tl_set_pref, wrapped by the Android Keystore master key named below.
            aeadBuilder.withSharedPref(context, "tl_set", "tl_set_pref");
            aeadBuilder.withMasterKeyUri("android-keystore://tl_master");

            boolean apiAtLeast_23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            if (apiAtLeast_23) {
                aeadBuilder.withKeyTemplate(AeadKeyTemplates.AES128_GCM);
                // The user secret wrapped in + and * becomes the associated data, e.g. secret abc
                // gives the UTF-8 bytes of +abc*; a different secret makes earlier ciphertext fail
                // to decrypt.
                String s = "+" + userSecret + "*";
                key = s.getBytes(StandardCharsets.UTF_8);
            } else {
                aeadBuilder.withKeyTemplate(AeadKeyTemplates.AES256_GCM);
                key = new byte[0];
            }

            com.google.crypto.tink.integration.android.AndroidKeysetManager keysetManager = aeadBuilder.build();
            KeysetHandle keysetHandle;
            // Fetching the keyset handle is serialised on the manager instance.
            synchronized (keysetManager) {
                keysetHandle = keysetManager.getKeysetHandle();
            }

            cipher = keysetHandle.getPrimitive(com.google.crypto.tink.Aead.class);
        }
        catch (GeneralSecurityException | IOException ex) {
            // On failure only a log line is written; initialized stays true and cipher keeps its
            // earlier value.
            Diag.d("Security", "init error: " + ex.toString());
        }
    }
}
