/*
 * Tests KeyStorage round trips in the default preferences and in CloneSettings. A saved keystore
 * loads back equal by toString and is not stored as plain text, while saving an empty KeyStoreInfo
 * removes it. Clearing the default preferences makes settings saved earlier load as empty.
 */
package com.pelteto.appclong.keystore;

import static com.pelteto.appclong.Start.keyStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelteto.appclong.CloneSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveThenLoadGivesTheKeyStoreBackAndEmptyRemovesIt() {
        KeyStorage.save(context, keyStore());
        assertEquals(keyStore().toString(), KeyStorage.load(context).toString());
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("custom_keystore", null);
        // The alias must not appear in the stored preference string, which shows the keystore is
        // encrypted before storing.
        assertFalse(stored.contains("release-alias"));

        KeyStorage.save(context, new KeyStoreInfo());
        assertTrue(KeyStorage.load(context).isEmpty());
    }

    @Test
    public void settingsKeepTheKeyStoreAndEmptyClearsIt() {
        CloneSettings settings = new CloneSettings();
        KeyStorage.saveToSettings(context, settings, keyStore());
        assertEquals(keyStore().toString(), KeyStorage.loadFromSettings(context, settings).toString());

        KeyStorage.saveToSettings(context, settings, new KeyStoreInfo());
        // Saving an empty keystore sets customCertificate to null rather than to an encrypted
        // empty value.
        assertNull(settings.customCertificate);
    }

    @Test
    public void settingsUnderAnotherInstallsKeyLoadEmpty() {
        CloneSettings settings = new CloneSettings();
        KeyStorage.saveToSettings(context, settings, keyStore());
        // Clearing the default preferences stands for another install with a different key.
        // Settings saved earlier must then load as an empty keystore instead of throwing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        assertTrue(KeyStorage.loadFromSettings(context, settings).isEmpty());
    }
}
