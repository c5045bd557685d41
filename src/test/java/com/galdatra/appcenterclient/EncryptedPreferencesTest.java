package com.galdatra.appcenterclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.galdatra.appcenterclient.storage.EncryptedPreferences;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Values are stored encrypted and read back decrypted. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    @Test
    public void storesEncryptedReadsBackAndRemoves() {
        EncryptedPreferences prefs = new EncryptedPreferences(RuntimeEnvironment.getApplication(), new Gson());
        assertEquals("none", prefs.getString("Auth_Token", "none"));

        prefs.putString("Auth_Token", "session=abc; theme=dark");
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("appcenter_client", 0).getString("Auth_Token", null);
        assertNotNull(stored);
        assertNotEquals("session=abc; theme=dark", stored);
        assertEquals("session=abc; theme=dark", prefs.getString("Auth_Token", "none"));

        prefs.remove("Auth_Token");
        assertEquals("none", prefs.getString("Auth_Token", "none"));
    }
}
