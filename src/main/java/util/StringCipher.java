/*
 * Encrypts strings with AES-GCM under a 256-bit key made by hashing the text key with SHA-256.
 * Each encryption draws a fresh random IV and prepends it, and decrypt splits it off again. The
 * same text and key therefore give different output each time, and the GCM tag makes any change to
 * the text, or a wrong key, fail on decrypt.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM under the SHA-256 of a text key. The result is the 12-byte IV followed by the cipher
 * text, Base64 without line breaks, so that a preference string can hold it.
 */
public class StringCipher {
    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;

    public StringCipher(String key) {
        try {
            this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            // SHA-256 is a required JCA algorithm, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // For a 5-byte text the cipher text is 5 bytes plus the 16-byte tag, so result is 12 +
            // 21 = 33 bytes.
            byte[] result = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, result, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws under another key, or where the text was damaged. */
    public String decrypt(String text) throws GeneralSecurityException {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        // The first 12 bytes are the IV, and the rest is the cipher text followed by its tag.
        byte[] iv = Arrays.copyOf(data, IV_LENGTH);
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits, matching the 16 bytes the cipher adds on encrypt.
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        return cipher;
    }
}
