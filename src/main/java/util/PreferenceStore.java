/*
 * Wraps SharedPreferences, reading string values that are StringCipher-encrypted JSON and decoding
 * them with one shared Gson instance. An Editor wrapper removes keys and applies changes.
 */
package util;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;

/**
 * SharedPreferences that hold values as JSON, encrypted with StringCipher.
 */
public class PreferenceStore {
    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Gson getGson() {
        return GSON;
    }

    /** defValue where the key is absent, else the stored value read as defValue's class. */
    @SuppressWarnings("unchecked")
    public <T> T getEncrypted(String key, T defValue, String encryptionKey) throws GeneralSecurityException {
        String encrypted = preferences.getString(key, null);
        if (encrypted == null) {
            return defValue;
        }
        // The target class comes from defValue at runtime, so defValue must not be null and
        // generic type parameters are lost. A wrong encryptionKey makes decrypt throw
        // GeneralSecurityException.
        return (T) getGson().fromJson(new StringCipher(encryptionKey).decrypt(encrypted), defValue.getClass());
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        public final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public void apply() {
            // Nothing is saved until apply is called, and it writes asynchronously.
            editor.apply();
        }
    }
}
