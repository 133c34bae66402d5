/*
 * Keeps a KeyStoreInfo as encrypted JSON in one of two places: the default shared preferences
 * under "custom_keystore", or the customCertificate field of a CloneSettings. Both paths encrypt
 * with a StringCipher keyed by getEncryptionKey. That key is created once and kept in the same
 * preferences. Loads return an empty KeyStoreInfo on any failure. Saving an empty one, meaning one
 * with no data bytes, removes or nulls the stored value.
 */
package com.pelteto.appclong.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pelteto.appclong.CloneSettings;
import com.google.gson.Gson;

import util.PreferenceStore;
import util.RandomStringGenerator;
import util.StringCipher;

public class KeyStorage {
    private static final String TAG = "KeyStorage";

    @NonNull
    public static KeyStoreInfo load(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore preferenceStore = new PreferenceStore(preferences);
        try {
            // The new KeyStoreInfo is the default when nothing is stored. Decryption or parse
            // errors also fall back to an empty instance.
            return preferenceStore.getEncrypted("custom_keystore", new KeyStoreInfo(), getEncryptionKey(context));
        } catch (Exception e) {
            Log.w(TAG, e);
            return new KeyStoreInfo();
        }
    }

    @NonNull
    public static KeyStoreInfo loadFromSettings(@NonNull Context context, @NonNull CloneSettings cloneSettings) {
        try {
            // A null customCertificate, a changed key or bad JSON all end in the catch block and
            // yield an empty KeyStoreInfo.
            return new Gson().fromJson(new StringCipher(getEncryptionKey(context)).decrypt(cloneSettings.customCertificate), KeyStoreInfo.class);
        } catch (Exception e) {
            return new KeyStoreInfo();
        }
    }

    public static void saveToSettings(@NonNull Context context, @NonNull CloneSettings cloneSettings, @NonNull KeyStoreInfo keyStoreInfo) {
        // Empty means no data bytes. Alias and passwords are dropped along with the field.
        if (keyStoreInfo.isEmpty()) {
            cloneSettings.customCertificate = null;
        } else {
            cloneSettings.customCertificate = new StringCipher(getEncryptionKey(context)).encrypt(new Gson().toJson(keyStoreInfo));
        }
    }

    public static void save(@NonNull Context context, @NonNull KeyStoreInfo keyStoreInfo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore preferenceStore = new PreferenceStore(preferences);
        if (keyStoreInfo.isEmpty()) {
            preferenceStore.edit().remove("custom_keystore").apply();
        } else {
            PreferenceStore.Editor storeEditor = preferenceStore.edit();
            // Writes through the raw editor so the encrypted string is stored as-is. Serialization
            // uses PreferenceStore's Gson, while the settings path uses a plain Gson.
            storeEditor.editor.putString("custom_keystore", new StringCipher(getEncryptionKey(context)).encrypt(PreferenceStore.getGson().toJson(keyStoreInfo)));
            storeEditor.apply();
        }
    }

    private static String getEncryptionKey(Context context) {
        // Locks on the class so that two first calls cannot each generate and save a different
        // key.
        synchronized (KeyStorage.class) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String encryptionKey = preferences.getString("custom_keystore_encryption_key", null);
            if (encryptionKey == null) {
                // Fixed prefix followed by 16 random characters; the result is stored and reused
                StringBuilder baseKey = new StringBuilder("Cattywampusliwen");
                RandomStringGenerator.Options options = new RandomStringGenerator.Options();
                options.numbers = true;
                options.lowerCase = true;
                options.upperCase = true;
                RandomStringGenerator randomKeyGenerator = new RandomStringGenerator(options);
                // The key is the fixed prefix followed by 16 random digits and letters, 32
                // characters in all. If the stored key is lost, earlier encrypted values can no
                // longer be decrypted and load empty.
                encryptionKey = baseKey.append(randomKeyGenerator.generate(16)).toString();
                Log.i(TAG, "getEncryptionKey; new encryption key generated");
                preferences.edit().putString("custom_keystore_encryption_key", encryptionKey).apply();
            }
            return encryptionKey;
        }
    }
}
