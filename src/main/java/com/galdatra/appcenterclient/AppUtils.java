package com.galdatra.appcenterclient;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AppUtils {

    private AppUtils() {
    }

    public static View inflate(@NotNull ViewGroup parent, int layout, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, attach);
    }

    /**
     * AES with the given 16-byte key; the result is Base64 text.
     */
    public static String encrypt(@NotNull String value, @NotNull String key) {
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(@NotNull String value, @NotNull String key) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] input, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
