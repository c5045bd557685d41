/*
 * Stores strings in SharedPreferences through SharedPrefsProvider, and runs each value through
 * AppUtils.encrypt with encryptionKey when writing and AppUtils.decrypt when reading. Writes use
 * apply, so the stored value changes in memory at once while the disk write happens in the
 * background.
 */
package com.galdatra.appcenterclient.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdatra.appcenterclient.AppUtils;
import com.galdatra.appcenterclient.utils.SharedPrefsProvider;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class EncryptedPreferences {

    private final String encryptionKey = "REPLACE_WITH_KEY";

    private SharedPrefsProvider prefs;

    public EncryptedPreferences(@NotNull Context context, @NotNull Gson gson) {
        prefs = new SharedPrefsProvider(context);
    }

    /**
     * Returns the decrypted value, or defValue if the key is missing or cannot be read
     */
    public String getString(@NotNull String key, String defValue) {
        String ret;
        try {
            // Any exception while reading, like a missing key, ends in defValue; errors inside
            // decrypt itself are not caught here.
            ret = prefs.getPreferences().getString(key, null);
        } catch (Exception e) {
            ret = null;
        }
        return ret == null ? defValue : AppUtils.decrypt(ret, encryptionKey);
    }

    /**
     * Remove this key
     */
    public void remove(@NotNull String key) {
        SharedPreferences.Editor editor = prefs.getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Put Encrypted String
     */
    public void putString(@NotNull String key, @NotNull String value) {
        SharedPreferences.Editor editor = prefs.getPreferences().edit();
        // The same key is used here and in getString, so a value written by putString reads back
        // as the original text.
        editor.putString(key, AppUtils.encrypt(value, encryptionKey));
        editor.apply();
    }
}
